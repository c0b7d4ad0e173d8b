/*
 * Handles clicks inside post rows, choosing the action by the clicked view's id. The like control
 * toggles a like, updating the row at once and undoing the change if the request fails. The delete
 * control calls deletePost and shows a toast, and the image views open the image viewer with all
 * of the post's URLs and a start index. The position indexes the list shared with the fragment, so
 * it must match adapter positions.
 */
package io.almezo.post.group;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Post;
import io.almezo.models.Read;
import io.almezo.post.PostFragment;
import io.almezo.post.R;

import java.util.ArrayList;

/**
 * 监听器
 */
public class PostGroupClickListener implements ItemClickListener {
	public final static String TAG = "PostGroupClickListener";

	private BaseFragment mFragment;
	private Context mContext;
	private ArrayList<Post> mList;



	public PostGroupClickListener(Context context, BaseFragment fragment, ArrayList<Post> data) {
		this.mContext = context;
		this.mFragment = fragment;
		this.mList = data;
	}

	@Override
	public void onItemClick(View view, int position) {
		// Positions outside the list, such as -1, are ignored.
		if (position < 0 || position >= mList.size()) {
			return;
		}
		Post post = mList.get(position);

		//获取image url列表
		ArrayList<String> urls = new ArrayList<>();
		if (post.assets != null && post.assets.items != null) {
			for (int i = 0; i < post.assets.items.size(); i++) {
				urls.add(post.assets.items.get(i).remoteUrl);
			}
		}

		if(view.getId() == R.id.post_item) {
		}

		if(view.getId() == R.id.all_content) {
		}

		//点赞
		if(view.getId() == R.id.like_con) {
			//是否登陆
			if (!AppState.IsLoggedIn) {
				// Liking needs a login; a logged-out user gets the login dialog action instead.
				Intent intent = new Intent(PostFragment.ACTION_LOGIN_DIALOG);
				mFragment.startIntent(intent);
				return;
			}
			// Both views are looked up under the clicked like_con view.
			ImageView iv = view.findViewById(R.id.like_iv);
			TextView tv = view.findViewById((R.id.like));
			OnLikeClicked(post, iv, tv);
		} else {

			//动态删除
			if(view.getId() == R.id.post_delete) {
				// Success only shows a toast; this class does not change the shared list.
				AlmezoVolleyClient.with(mContext).deletePost(post, new AlmezoApiHandler<Post>() {
					@Override
					public void onSuccess(int statusCode, Post response) {
						if (mContext != null) {
							Toast.makeText(mContext, "动态删除成功！", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, String response) {
						if (mContext != null) {
							Toast.makeText(mContext, "操作失败，请检查网络重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

			if(view.getId() == R.id.content_toggle) {
			}

			if (view.getId() == R.id.head) {
			}

			// 图片显示
			if (view.getId() == R.id.image_single) {
				ImageClicked(view, urls, 0);
			}
			if (view.getId() == R.id.image_9) {
				ImageClicked(view, urls, 8);
			}
			if (view.getId() == R.id.image_8) {
				ImageClicked(view, urls, 7);
			}
			if (view.getId() == R.id.image_7) {
				ImageClicked(view, urls, 6);
			}
			if (view.getId() == R.id.image_6) {
				ImageClicked(view, urls, 5);
			}
			if (view.getId() == R.id.image_5) {
				// With exactly four URLs, image_4 and image_5 open indices 2 and 3; e.g. image_5
				// with four images opens the fourth URL.
				if (urls.size() == 4) {
					ImageClicked(view, urls, 3);
				} else {
					ImageClicked(view, urls, 4);
				}
			}
			if (view.getId() == R.id.image_4) {
				if (urls.size() == 4) {
					ImageClicked(view, urls, 2);
				} else {
					ImageClicked(view,urls, 3);
				}
			}
			if (view.getId() == R.id.image_3) {
					ImageClicked(view, urls, 2);
			}
			if (view.getId() == R.id.image_2) {
					ImageClicked(view, urls, 1);
			}
			if (view.getId() == R.id.image_1) {
					ImageClicked(view, urls, 0);
			}
		}
	}

	private void OnLikeClicked(final Post post, final ImageView iv, final TextView tv) {
		// The toggle updates the UI first and the callbacks reconcile it. E.g. a liked post with 5
		// likes shows 4 and not_like at once; on failure it goes back to 5, is_like and isLike
		// true.
		if (post.isLike) {
			post.isLike = false;
			post.likeCount--;
			iv.setImageResource(R.drawable.not_like);
			tv.setText(post.likeCount + "");
			AlmezoVolleyClient.with(mContext).cancelLikePost(post.apiID, new AlmezoApiHandler<Read>() {
				@Override
				public void onSuccess(int statusCode, Read response) {
					post.isLike = false;
				}

				@Override
				public void onFailure(int statusCode, String errorString) {
					post.isLike = true;
					post.likeCount++;
					tv.setText(post.likeCount + "");
					if (mContext != null) {
						Toast.makeText(mContext, "操作失败，请检查网络重试", Toast.LENGTH_SHORT).show();
					}
					iv.setImageResource(R.drawable.is_like);
				}
			});
		} else {
			// Same pattern for a new like: 5 shows 6 immediately, and a failed request restores 5
			// and not_like.
			post.likeCount++;
			post.isLike = true;
			tv.setText(post.likeCount + "");
			iv.setImageResource(R.drawable.is_like);
			AlmezoVolleyClient.with(mContext).likePost(post.apiID, new AlmezoApiHandler<Read>() {
				@Override
				public void onSuccess(int statusCode, Read response) {
					post.isLike = true;
				}

				@Override
				public void onFailure(int statusCode, String errorString) {
					post.likeCount--;
					post.isLike = false;
					tv.setText(post.likeCount + "");
					if (mContext != null) {
						Toast.makeText(mContext, "操作失败，请检查网络重试", Toast.LENGTH_SHORT).show();
					}
					iv.setImageResource(R.drawable.not_like);
				}
			});
		}
	}

	/**
	 * 查看图片
	 * @param view button view
	 * @param urls 图片地址列表
	 * @param order 图片顺序
	 */
	private void ImageClicked(View view, ArrayList<String> urls, int order) {
		// Does nothing when there is no fragment to start the intent from.
		if (mFragment != null) {
			Intent intent = new Intent(PostFragment.ACTION_SHOW_IMAGE);
			intent.putStringArrayListExtra(PostFragment.ARG_URL_LIST, urls);
			intent.putExtra(PostFragment.ARG_INDEX, order);
			mFragment.startIntent(intent);
		}
	}
}

/*
 * Binds each Post in a list owned by the caller to an item_post_new row through
 * PostGroupItemViewHolder. The list is held by reference, so the owner mutates it and calls
 * notifyDataSetChanged.
 */
package io.almezo.post.group;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Post;
import io.almezo.post.R;

import java.util.ArrayList;

public class PostGroupAdapter extends RecyclerView.Adapter {
	private ArrayList<Post> data;
	private Fragment mFragment;

	/**
	 * Read only when a holder is created, so holders made before setItemClickListener keep the
	 * earlier value.
	 */
	private ItemClickListener mItemClickListener;

	public PostGroupAdapter(Fragment fragment, ArrayList<Post> data) {
		this.data = data;
		this.mFragment = fragment;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_post_new, parent, false);
		return new PostGroupItemViewHolder(view, mItemClickListener);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder creates only this holder type.
		PostGroupItemViewHolder vh = (PostGroupItemViewHolder) holder;
		Post post = data.get(position);
		vh.Bind(post, this.mFragment);
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	public void setItemClickListener(ItemClickListener listener) {
		mItemClickListener = listener;
	}
}

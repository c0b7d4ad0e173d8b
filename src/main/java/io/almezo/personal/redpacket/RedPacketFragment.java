/*
 * Shows the user's red packets against a price and lets them pick one or none, handing the choice
 * back through the string list passed in the arguments. onCreate reads the price and list, and
 * turns the list's first JSON entry into the previously chosen packet. onCreateView binds the
 * views, builds the adapter over mList, then requests the packets. The callback splits them into
 * usable and unusable, sorts each part and shows usable ones first. Tapping a usable row or the
 * "no use" button rewrites the argument list and pops the back stack.
 */
package io.almezo.personal.redpacket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.RedPacket;
import io.almezo.models.RedPacketList;
import io.almezo.personal.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Receives clicks both from the "no use" button and, through the adapter, from each row.
 */
public class RedPacketFragment extends BaseFragment implements View.OnClickListener,ItemClickListener {

    public static final String TAG = "RedPacketFragment";

    private RecyclerView mRecyclerView;
    private RedPacketListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private View mNoUseBtn;
    private View mNoUseHintLayout;
    private View mUsableHintLayout;
    private TextView mUsableCountTv;
    private ImageView mLoadMore;
    private View mNoRedPacket;

    /**
     * The list the adapter shows, holding the usable packets followed by the unusable ones.
     */
    private ArrayList<RedPacket> mList;
    private ArrayList<RedPacket> mUsableList;
    private ArrayList<RedPacket> mUnUseList;
    /**
     * The argument list, used both ways: on entry its first element is the JSON of the earlier
     * choice, and on exit it is empty for "no packet" or holds one JSON entry.
     */
    private ArrayList<String> mJsonList;
    private Gson mGson = new Gson();
    /**
     * The price that each packet's secondValue threshold is compared against.
     */
    private Double mPrice;
    /**
     * The earlier choice decoded from mJsonList; it stays null when the list is empty.
     */
    private RedPacket mRedPacket;

    /**
     * The arguments are stored under "Price" and "List", which onCreate reads back.
     */
    public static RedPacketFragment newInstance(Double price, ArrayList<String> jsonList) {
        RedPacketFragment fragment = new RedPacketFragment();

        Bundle args = new Bundle();
        args.putDouble("Price", price);
        args.putStringArrayList("List",jsonList);

        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new ArrayList<>();
        mUsableList = new ArrayList<>();
        mUnUseList = new ArrayList<>();
        mPrice = getArguments().getDouble("Price");
        mJsonList = getArguments().getStringArrayList("List");
        // Only the first entry is decoded; any others are ignored.
        if (mJsonList.size()>0) {
           mRedPacket =  mGson.fromJson(mJsonList.get(0),RedPacket.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_red_packet_list,container,false);
        bindViews(view);
        InitView();
        // The request is sent each time the view is created, after the adapter exists, so the
        // callback always has one to notify.
        DoRefesh();
        return view;
    }

    private void bindViews(View view) {
        mRecyclerView = view.findViewById(R.id.red_packet_list);
        mNoUseBtn =  view.findViewById(R.id.nonuse_btn);

        mNoUseHintLayout =  view.findViewById(R.id.no_useable_hint_layout);
        mUsableHintLayout =  view.findViewById(R.id.usable_hint_layout);
        mUsableCountTv = view.findViewById(R.id.usable_count_tv);
        mLoadMore =  view.findViewById(R.id.load_img);
        mNoRedPacket =   view.findViewById(R.id.no_use_layout);
        Glide.with(getContext()).load(R.drawable.ic_load_more).into(mLoadMore);
    }

    private void InitView() {
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new RedPacketListAdapter(getContext(),mList);
        mRecyclerView.setAdapter(mAdapter);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mNoUseBtn.setOnClickListener(this);
        mAdapter.setItemClickListener(this);

        mNoUseBtn.setSelected(true);
    }
    private void DoRefesh() {
        AlmezoVolleyClient.with(this).getRedPacketList("10",0,999,new AlmezoApiHandler<RedPacketList>() {
            @Override
            public void onSuccess(int statusCode, RedPacketList result) {
                // All three lists are cleared first so a repeated load does not duplicate rows.
                mList.clear();
                mUsableList.clear();
                mUnUseList.clear();
                if (result.items.size()!=0) {
                    for(RedPacket redPacket : result.items) {
                        // A secondValue of 0 means no threshold. With mPrice 80, a packet needing
                        // 50 is usable and one needing 100 is not.
                        if(redPacket.secondValue==0 || redPacket.secondValue<=mPrice) {
                            //可用的红包
                            redPacket.usable = true;
                            mUsableList.add(redPacket);
                        } else {
                            //不可用的红包
                            redPacket.usable = false;
                            mUnUseList.add(redPacket);
                        }
                    }
                    // Larger firstValue comes first, and ties put the lower threshold first. For
                    // example, (10,100), (20,200) and (10,50) sort to (20,200), (10,50), (10,100).
                    Collections.sort(mUsableList, new Comparator<RedPacket>() {
                        @Override
                        //排序逻辑 按金额大小以及使用门槛大小排序
                        public int compare(RedPacket o1, RedPacket o2) {
                            int result = o2.firstValue-o1.firstValue;//按金额大小排序
                            if(result ==0) {
                                return o1.secondValue-o2.secondValue;//按金额使用门槛排序
                            } else {
                                return result;
                            }
                        }
                    });

                    Collections.sort(mUnUseList, new Comparator<RedPacket>() {
                        @Override
                        //排序逻辑 按金额大小以及使用门槛大小排序
                        public int compare(RedPacket o1, RedPacket o2) {
                            int result = o2.firstValue-o1.firstValue;//按金额大小排序
                            if(result ==0) {
                                return o1.secondValue-o2.secondValue;//按金额使用门槛排序
                            } else {
                                return result;
                            }
                        }
                    });
                    // The earlier choice is matched by apiID only among usable packets, so a
                    // choice that has become unusable shows as unselected. The "no use" button is
                    // still cleared whenever an earlier choice existed, even without a match.
                    if (mRedPacket!=null) {
                        //标记之前被选中的红包
                        for (int i=0;i<mUsableList.size();i++){
                            RedPacket redPacket = mUsableList.get(i);
                            if (redPacket.apiID.equals(mRedPacket.apiID)){
                                redPacket.isSelect = true;
                            }
                        }
                        mNoUseBtn.setSelected(false);
                    } else{
                        mNoUseBtn.setSelected(true);
                    }

                    // The count hint appears only when at least one packet is usable; otherwise
                    // the "none usable" hint replaces it.
                    if(mUsableList.size()>0) {
                        mUsableCountTv.setText(mUsableList.size()+"");
                        mUsableHintLayout.setVisibility(View.VISIBLE);
                        mNoUseHintLayout.setVisibility(View.GONE);
                    } else{
                        mNoUseHintLayout.setVisibility(View.VISIBLE);
                        mUsableHintLayout.setVisibility(View.GONE);
                    }
                    // Usable packets go first, so adapter positions run through the usable part
                    // before the unusable part.
                    mList.addAll(mUsableList);
                    mList.addAll(mUnUseList);
                    mAdapter.notifyDataSetChanged();
                } else{
                    mNoUseHintLayout.setVisibility(View.VISIBLE);
                    mUsableHintLayout.setVisibility(View.GONE);
                    mNoRedPacket.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, String content) {
                // On failure the lists and views stay as they were, and only a toast is shown.
                showNetworkToast();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public String getTitle() {
        return "红包";
    }

    @Override
    public void onClick(View v) {
        // Clears every row's mark and empties mJsonList, which hands back "no packet" before the
        // screen closes.
        if(v==mNoUseBtn) {
            for(int i=0;i<mList.size();i++) {
                mList.get(i).isSelect = false;
            }
            mNoUseBtn.setSelected(true);
            mAdapter.notifyDataSetChanged();
            mJsonList.clear();
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Rejects out-of-range positions, such as -1 when the holder's row is no longer bound.
        if (position < 0 || position >= mList.size()) return;
        RedPacket redPacket = mList.get(position);
        if (redPacket == null)
            return;
        // Reacts only to the row view that RedPacketViewHolder wires to its listener.
        if (view.getId() == R.id.red_packet_item) {
            mNoUseBtn.setSelected(false);
            //点击发生，选中的状态应该被清空
            for (int i=0;i<mList.size();i++){
                mList.get(i).isSelect = false;
            }
            //重新赋值
            redPacket.isSelect = true;
            mAdapter.notifyDataSetChanged();
            // The chosen packet becomes the single JSON entry in mJsonList, in the same form
            // onCreate decodes on the next visit.
            String json = new Gson().toJson(redPacket);
            mJsonList.clear();
            mJsonList.add(json);
            getFragmentManager().popBackStack();
        }
    }
}

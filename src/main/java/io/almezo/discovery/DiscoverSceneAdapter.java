package io.almezo.discovery;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Scene;

import java.util.ArrayList;

/**
 * Shows the scenes owned by DiscoverFragment, one cell with the scene's name each. It holds that
 * list by reference, so the owner must call a notify method after changing it.
 */
public class DiscoverSceneAdapter extends RecyclerView.Adapter<DiscoverSceneAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<Scene> mList;
    private ItemClickListener mItemClickListener;

    public DiscoverSceneAdapter(Context context, ArrayList<Scene> scenes) {
        this.context = context;
        this.mList = scenes;
    }

    public void setItemClickListener(ItemClickListener itemClickListener){
        mItemClickListener = itemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_discover_scene, parent, false);
        return new MyViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.SceneName.setText(mList.get(position).name);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View SceneItem;
        private TextView SceneName;
        public ItemClickListener mListener;

        public MyViewHolder(View itemView, ItemClickListener itemClickListener) {
            super(itemView);
            this.mListener = itemClickListener;
            SceneItem = itemView.findViewById(R.id.scene_item);
            SceneName = itemView.findViewById(R.id.scene_name);
            SceneItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mListener != null){
                mListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

}

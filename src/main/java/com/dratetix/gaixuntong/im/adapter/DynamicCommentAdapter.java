/*
 * Lists Comment objects, each row a TextViewTextClick that is handed its comment to display.
 * Tapping a row's text passes that comment to the rePlayListener given at construction. updateBean
 * swaps in a new list by reference and refreshes the rows.
 */
package com.dratetix.gaixuntong.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.Comment;
import com.dratetix.gaixuntong.im.view.TextViewTextClick;

import java.util.List;

public class DynamicCommentAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<Comment> beanlist ; 
	private rePlayListener mrePlayListener;
	
	 public DynamicCommentAdapter(Context context,List<Comment> datas,rePlayListener listener) {
		 this.mContext=context;
		 this.beanlist=datas;
		 this.mrePlayListener=listener;
	}
	 
	/**
	 * The list is replaced, not merged, and notifyDataSetChanged makes the list view rebind every
	 * row from it.
	 */
	public void updateBean(List<Comment> datas){
		this.beanlist=datas;
		this.notifyDataSetChanged();
	}
	 
	@Override
	public int getCount() {
		return beanlist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return beanlist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int posistion, View view, ViewGroup arg2) {
		ViewHolder mViewHolder=null;
		if(view==null){
			view=LayoutInflater.from(mContext).inflate(R.layout.dynamicitem_commentlist_item, null);
			mViewHolder=new ViewHolder();
			mViewHolder.content=(TextViewTextClick)view.findViewById(R.id.dynamicitem_listitem_content);
			view.setTag(mViewHolder);
		}else{
			mViewHolder=(ViewHolder)view.getTag();
		}		
		mViewHolder.content.setDataList(beanlist.get(posistion));
		// The listener is set again on each bind because a recycled row is reused for a different
		// position.
		mViewHolder.content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					mrePlayListener.rePlay(beanlist.get(posistion));
			}
		});
		return view;
	}
	
	public class ViewHolder{
		TextViewTextClick content;
	}
	
	 /**
	  * Callback that receives the comment whose row was tapped.
	  */
	 public interface rePlayListener{
		 public void rePlay(Comment comment);
	 }

}

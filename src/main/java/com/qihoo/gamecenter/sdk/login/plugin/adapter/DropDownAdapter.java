package com.qihoo.gamecenter.sdk.login.plugin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.login.plugin.login.view.DropDownItemView;

import java.util.ArrayList;

public class DropDownAdapter extends BaseAdapter {

    static class ViewHolder {
        DropDownItemView itemView;
    }

    @Override
    public Object getItem(int position) {
        return this.getItemAt(position);
    }

    private ArrayList items;
    private String selectedItem;

    private DropDownItemView.DropDownItemListener listener;
    private Context context;

    private String mode;

    public DropDownAdapter(Context paramContext, String paramString, DropDownItemView.DropDownItemListener paramListener) {
        this.context = paramContext;
        this.items = new ArrayList();
        this.mode = paramString;
        this.listener = paramListener;
    }

    public int getCount()
    {
        return this.items.size();
    }

    public long getItemId(int paramInt)
    {
        return paramInt;
    }

    public String getItemAt(int paramInt)
    {
        return (String)this.items.get(paramInt);
    }

    public View getView(int paramInt, View convertView, ViewGroup parent)
    {
        View localView = convertView;
        final ViewHolder localViewHolder;
        if (convertView == null)
        {
            localViewHolder = new ViewHolder();
            localView = new DropDownItemView(this.context,mode);
            localViewHolder.itemView = (DropDownItemView)localView;
            localView.setTag(localViewHolder);
        }
        else
        {
            localViewHolder = (ViewHolder)localView.getTag();
        }
        localViewHolder.itemView.bind((String)this.items.get(paramInt), this.selectedItem, this.listener, paramInt,this.items.size());
        return localView;
    }

    public void removeItem(String paramString)
    {
        if (this.items.remove(paramString))
        {
            if ((this.selectedItem != null) && (this.selectedItem.equals(paramString)) && (this.items.size() > 0)) {
                this.selectedItem = ((String)this.items.get(0));
            }
        }
        notifyDataSetChanged();
    }

    public void setItems(String[] paramArrayOfString, String paramString)
    {
        if ((paramArrayOfString == null) || (paramArrayOfString.length == 0)) {
            return;
        }
        this.items.clear();
        this.selectedItem = paramString;
        for (String s : paramArrayOfString) {
            this.items.add(s);
        }
        notifyDataSetChanged();
    }

    public void setSelectedItem(String paramString)
    {
        this.selectedItem = paramString;
        notifyDataSetChanged();
    }


}

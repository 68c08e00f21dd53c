/*
 * List adapter for the saved-account drop-down. It shows each stored user other than the current
 * one with an email or phone icon and text, plus a delete button that removes the account and
 * closes the popup. The mode fixed at construction decides which stores a delete clears, and the
 * popup set through setPopupWindow is the one dismissed on each delete click.
 */
package com.melretec.ossdk.agent.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melretec.ossdk.agent.listener.AccountListenerHub;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.ResUtil;

import java.util.List;

public class AccountAdapter extends BaseAdapter {
    private List<UserInfo> users;
    private PopupWindow popupWindow;
    /**
     * Only modes 0 and 3 delete anything; any other value still notifies the hub, refreshes and
     * closes the popup.
     */
    private final int mode;
    /**
     * A single field reassigned on every getView call; each row's own holder lives in its view's
     * tag.
     */
    private AccountViewHolder holder = null;
    private LayoutInflater inflater;
    private UserInfo currentUser;

    public AccountAdapter(Context context, int mode) {
        this.inflater = LayoutInflater.from(context);
        this.mode = mode;
    }

    public AccountAdapter(Context context, UserInfo currentUser, int mode) {
        this.inflater = LayoutInflater.from(context);
        this.mode = mode;
        this.currentUser = currentUser;
    }

    public void setCurrentUser(UserInfo currentUser) {
        this.currentUser = currentUser;
    }

    // the current user is left out of the list
    public void setUsers(List<UserInfo> users) {
        if (currentUser != null) {
            users.remove(currentUser);
        }
        this.users = users;
    }

    public void setPopupWindow(PopupWindow pw) {
        this.popupWindow = pw;
    }

    @Override
    public int getCount() {
        return this.users == null ? 0 : this.users.size();
    }

    @Override
    public Object getItem(int position) {
        return this.users == null ? null : this.users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UserInfo userInfo = this.users.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(ResUtil.getLayoutId("fyos_item_user"), null);
            holder = new AccountViewHolder(convertView);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }
        holder.typeIcon.setBackgroundResource(userInfo.getTag() == 0 ? ResUtil.getDrawableId("fyos_icon_email") : ResUtil.getDrawableId("fyos_phone"));
        holder.accountText.setText(userInfo.getTag() == 0 ? userInfo.getEmail() : userInfo.getAreaCode() + userInfo.getPhoneNum());
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 removes the remembered entry and the account; mode 3 removes the account
                // and the local user. The hub notification that follows lets other account views
                // reload.
                if (mode == 0) {
                    AccountUtil.removeRememberedUser(userInfo);
                    AccountUtil.removeAccount(userInfo);
                } else if (mode == 3) {
                    AccountUtil.removeAccount(userInfo);
                    AccountUtil.removeLocalUser(userInfo);
                }
                AccountListenerHub.getInstance().notifyAccountChanged();
                AccountAdapter.this.notifyDataSetChanged();
                AccountAdapter.this.popupWindow.dismiss();
            }
        });
        return convertView;
    }

    /**
     * Looks up the row's views by resource name once and stores itself as the view's tag so that
     * getView can reuse it.
     */
    class AccountViewHolder {
        RelativeLayout rootLayout;
        ImageView typeIcon;
        TextView accountText;
        ImageView deleteButton;

        public AccountViewHolder(View view) {
            rootLayout = (RelativeLayout) view.findViewById(ResUtil.getViewId("rela_item"));
            typeIcon = (ImageView) view.findViewById(ResUtil.getViewId("iv_head"));
            accountText = (TextView) view.findViewById(ResUtil.getViewId("tv_account"));
            deleteButton = (ImageView) view.findViewById(ResUtil.getViewId("iv_delete"));
            view.setTag(this);
        }
    }
}

/*
 * Builds a white, focusable popup around one inflated ListView and fills it either with the area
 * codes from the SDK config or with a copy of the saved accounts. Both static factories use the
 * private constructor. They differ only in the adapter and in how a row click is handled, and each
 * click hands the choice to the listeners and then dismisses. The account adapter is kept in a
 * field so refresh can reload it from AccountUtil after a deletion, so refresh needs a popup built
 * by createAccountPopup.
 */
package com.melretec.ossdk.agent.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melretec.ossdk.agent.manager.AreaCode;
import com.melretec.ossdk.agent.manager.SdkConfig;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Dropdown list under the phone field: either the area codes or the saved accounts.
 */
public class AccountPopup extends PopupWindow {
    private final ListView listView;
    /**
     * Set only by createAccountPopup and left null in area-code popups, which is why refresh must
     * only be called on account popups.
     */
    private ArrayAdapter<UserInfo> accountAdapter;

    private AccountPopup(Context context) {
        super(LayoutInflater.from(context).inflate(ResUtil.getLayoutId("fyos_list_user"), null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listView = (ListView) getContentView().findViewById(ResUtil.getViewId("lv_userlist"));
        // The background and outside-touchable flag let a tap outside close the popup, and
        // focusable lets the back key close it too.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Rows "country code" from the init config; a pick is passed to the listener.
     */
    public static AccountPopup createAreaCodePopup(Context context, final AreaCodeListener listener) {
        final AccountPopup popup = new AccountPopup(context);
        // The rows are built in this list's order, so the click handler can map a row position
        // straight back to an index here.
        final List<AreaCode> areaCodes = SdkConfig.getInstance().getAreaCodes();
        List<String> rows = new ArrayList<>();
        for (AreaCode areaCode : areaCodes) {
            // For example, country Chile with code +56 shows as "Chile +56".
            rows.add(areaCode.country + " " + areaCode.code);
        }
        popup.listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AreaCode areaCode = areaCodes.get(position);
                listener.onAreaCodeSelected(areaCode.country, areaCode.code);
                popup.dismiss();
            }
        });
        return popup;
    }

    /**
     * Rows of saved accounts. A pick fills the area code and the account; the delete icon asks
     * the account listener to remove it.
     */
    public static AccountPopup createAccountPopup(Context context, List<UserInfo> users,
                                                  final AreaCodeListener areaCodeListener,
                                                  final AccountListener accountListener) {
        final AccountPopup popup = new AccountPopup(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        // The adapter gets its own copy of users, so the clear and addAll in refresh never touch
        // the caller's list. The resource id 0 goes unused because getView inflates each row
        // itself.
        popup.accountAdapter = new ArrayAdapter<UserInfo>(context, 0, new ArrayList<>(users)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused, so the icon, the text and the delete listener are all
                // set again below, and a reused row never keeps the previous account.
                if (convertView == null) {
                    convertView = inflater.inflate(ResUtil.getLayoutId("fyos_item_user"), parent, false);
                }
                // Tag 0 shows as an email account with its email. Any other tag shows as a phone
                // account with area code and number joined, e.g. "+65" and "13900010001" give
                // "+6513900010001".
                final UserInfo ui = getItem(position);
                ((ImageView) convertView.findViewById(ResUtil.getViewId("iv_head"))).setImageResource(
                        ResUtil.getDrawableId(ui.getTag() == 0 ? "fyos_icon_email" : "fyos_phone"));
                ((TextView) convertView.findViewById(ResUtil.getViewId("tv_account"))).setText(
                        ui.getTag() == 0 ? ui.getEmail() : ui.getAreaCode() + ui.getPhoneNum());
                // The delete icon reports this row's account through onAccountConfirmed. The
                // interface default does nothing, so removal depends on the listener overriding
                // it.
                convertView.findViewById(ResUtil.getViewId("iv_delete")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        accountListener.onAccountConfirmed(ui);
                    }
                });
                return convertView;
            }
        };
        popup.listView.setAdapter(popup.accountAdapter);
        popup.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfo ui = popup.accountAdapter.getItem(position);
                // The country is passed as null because an account carries only its area code.
                areaCodeListener.onAreaCodeSelected(null, ui.getAreaCode());
                accountListener.onAccountSelected(ui);
                popup.dismiss();
            }
        });
        return popup;
    }

    /**
     * Reloads the saved accounts; closes the popup when none is left.
     */
    public void refresh() {
        // Reloads from AccountUtil rather than removing one row, so the list matches whatever
        // storage holds now.
        accountAdapter.clear();
        accountAdapter.addAll(AccountUtil.getAccounts());
        // When the last account is gone the popup closes instead of showing an empty box.
        if (accountAdapter.isEmpty()) {
            dismiss();
        }
    }

    public interface AreaCodeListener {
        void onAreaCodeSelected(String country, String code);
    }

    /**
     * Because it extends AreaCodeListener, one screen object can fill both listener arguments of
     * createAccountPopup.
     */
    public interface AccountListener extends AreaCodeListener {
        void onAccountSelected(UserInfo ui);

        /**
         * Listeners that offer no deletion need not override this.
         */
        default void onAccountConfirmed(UserInfo ui) {
        }
    }
}

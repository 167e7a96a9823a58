/*
 * Builds the personal center screen entirely in code: a header summarizing the login type and
 * bound phone or email, then a list of menu rows separated by 1dp gray lines, all inside a
 * ScrollView. getMenuItemList decides which rows exist from the current user, createItem turns
 * each row into a horizontal layout with an icon, a name and a trailing label, switch or arrow,
 * and onCreateView attaches click handling by flag. The user is read once from CxUserModel per
 * view creation and kept in the userInfo field, so createItem and the click handlers see the same
 * snapshot. Flags 3, 4, 5, 8 and 9 drive every branch: bind phone, bind email, change password,
 * auto-login switch and switch account.
 */
package com.elbevan.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elbevan.sdk.CXConfigManager;
import com.elbevan.sdk.activity.CxMainActivity;
import com.elbevan.sdk.bean.CxMenuItem;
import com.elbevan.sdk.bean.CxUserInfo;
import com.elbevan.sdk.model.CxCommonModel;
import com.elbevan.sdk.model.CxUserModel;
import com.elbevan.sdk.model.LoginType;
import com.elbevan.sdk.util.CommonUtils;
import com.elbevan.sdk.util.ResourcesUtil;
import com.elbevan.sdk.util.UserDateCacheUtil;
import com.elbevan.sdk.view.LoginView;
import com.elbevan.sdk.view.SwitchBtn;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心
 */
@SuppressLint("ValidFragment")
public class CxPersonalCenterFragment extends CxBaseFragment {


    /**
     * Snapshot of the user taken in onCreateView; null means not logged in, which hides the
     * password and auto-login rows and marks both bindings as unbound.
     */
    private CxUserInfo userInfo; //用户信息
    /**
     * Pixel sizes for 1, 5, 15, 32 and 48 dp, filled by initSize; they stay zero until
     * onCreateView has set context and called it.
     */
    private int dip_1;
    private int dip_5;
    private int dip_15;
    private int dip_32;
    private int dip_48;

    /**
     * The inflater's context, set in onCreateView and used by initSize and createItem to build
     * every view.
     */
    private Context context;

    public CxPersonalCenterFragment(CxMainActivity activity) {
        super(activity);
    }
    /**
     * Converts each dp size through CommonUtils.dip2px using context, so it must run only after
     * context is assigned.
     */
    private void initSize() {
        dip_1 = CommonUtils.dip2px(context, 1);
        dip_5 = CommonUtils.dip2px(context, 5);
        dip_15 = CommonUtils.dip2px(context, 15);
        dip_32 = CommonUtils.dip2px(context, 32);
        dip_48 = CommonUtils.dip2px(context, 48);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Order matters here: userInfo and context must be set before initSize, getMenuItemList
        // and createItem read them.
        userInfo = CxUserModel.getUser();
        context = inflater.getContext();
        initSize();
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(0xFFFFFFFF);

        //账号信息
        RelativeLayout headerLayout = new RelativeLayout(context);
        headerLayout.setPadding(dip_15, dip_15, dip_15, dip_15);
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams accInfoTvLayoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        accInfoTvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        accInfoTvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        TextView accInfoTv = new TextView(inflater.getContext());
        // The header is assembled as an HTML string and rendered with Html.fromHtml, so the login
        // type name shows in orange and lines are split with line-break tags.
        StringBuilder html = new StringBuilder("亲爱的<font color='#fc5e05'>");

        if (userInfo != null) {//已经登录
            // For a logged-in user the greeting names the login type: the text from
            // LoginType.getLoginTypeString followed by the word for user.
            String typeName = LoginType.getLoginTypeString(userInfo.getLoginType()) + "用户";
            html.append(typeName);
        } else {
            html.append("【未登录】");
        }
        html.append("</font><br/>");
        // Four outcomes: with no user or nothing bound, a general reminder to bind the account;
        // with only the email bound, the email plus a reminder to bind a phone; with only the
        // phone bound, the phone plus a reminder to bind an email; with both bound, both lines and
        // no reminder.
        if (userInfo != null
                && (!StringUtils.isEmpty(userInfo.getBindEmail()) ||
                !StringUtils.isEmpty(userInfo.getBindPhone()))) {
            if (StringUtils.isEmpty(userInfo.getBindPhone())) {
                html.append("绑定邮箱：").append(userInfo.getBindEmail())
                        .append("<br/>");
                html.append("请尽快绑定手机，确保账号安全");
            } else if (StringUtils.isEmpty(userInfo.getBindEmail())) {
                html.append("绑定手机：").append(userInfo.getBindPhone())
                        .append("<br/>");
                html.append("请尽快绑定邮箱，确保账号安全");
            } else {
                html.append("绑定手机：").append(userInfo.getBindPhone())
                        .append("<br/>");
                html.append("绑定邮箱：").append(userInfo.getBindEmail());
            }
        } else {
            html.append("请尽快绑定帐号，确保账号安全");
        }
        accInfoTv.setText(Html.fromHtml(html.toString()));
        accInfoTv.setTextColor(Color.parseColor("#323232"));
        headerLayout.addView(accInfoTv, accInfoTvLayoutParams);

        mainLayout.addView(headerLayout, headerLayoutParams);

        //分割线
        LinearLayout headerSplitLine = new LinearLayout(context);
        // A 1dp-high gray strip between the header and the list; the same pattern separates each
        // row below.
        headerSplitLine.setBackgroundColor(Color.LTGRAY);
        LinearLayout.LayoutParams configSplitLineLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dip_1);
        mainLayout.addView(headerSplitLine, configSplitLineLayoutParams);

        //列表
        final List<CxMenuItem> menuItems = getMenuItemList();
        // getMenuItemList always returns at least the bind phone, bind email and switch account
        // rows, so this check only guards the loop.
        if (menuItems != null && menuItems.size() > 0) {
            for (final CxMenuItem menuItem : menuItems) {

                LinearLayout itemLayout = createItem(menuItem);

                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        dip_48);
                // The auto-login row (flag 8) gets no click listener; its state is changed through
                // the SwitchBtn added in createItem.
                if (menuItem.getFlag() != 8) {

                    itemLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Flags 3 and 4 open CxBindFragment for phone or email; the third
                            // argument is true when that value is already bound, and the title
                            // switches between binding and unbinding to match.
                            if (menuItem.getFlag() == 3) {
                                CxBindFragment bindPhoneFragment = new CxBindFragment(mActivity,
                                        CxCommonModel.TYPE_ACCOUNT_PHONE, !StringUtils.isEmpty(userInfo.getBindPhone()));
                                if (TextUtils.isEmpty(userInfo.getBindPhone())) {
                                    bindPhoneFragment.setTitle("绑定手机");
                                } else {
                                    bindPhoneFragment.setTitle("解绑手机");
                                }
                                mActivity.startFragment(CxPersonalCenterFragment.this,
                                        bindPhoneFragment);
                            } else if (menuItem.getFlag() == 4) {
                                CxBindFragment bindEmailFragment = new CxBindFragment(mActivity,
                                        CxCommonModel.TYPE_ACCOUNT_EMAIL, !StringUtils.isEmpty(userInfo.getBindEmail()));
                                if (TextUtils.isEmpty(userInfo.getBindEmail())) {
                                    bindEmailFragment.setTitle("绑定邮箱");
                                } else {
                                    bindEmailFragment.setTitle("解绑邮箱");
                                }
                                mActivity.startFragment(CxPersonalCenterFragment.this,
                                        bindEmailFragment);
                            } else if (menuItem.getFlag() == 5) {
                                // Flag 5 opens the change-password screen, using the row's own
                                // name as its title.
                                CxChangePwdFragment changeFragment = new CxChangePwdFragment(mActivity, true);
                                changeFragment.setTitle(menuItem.getName());
                                mActivity.startFragment(
                                        CxPersonalCenterFragment.this,
                                        changeFragment);
                            } else if(menuItem.getFlag() == 9) {
                                // Flag 9 switches account: it closes this activity, makes the
                                // change-account callback the active callback for the next login,
                                // and, when a main activity is registered, shows a fresh LoginView
                                // on it and keeps that view in CXConfigManager.loginView.
                                mActivity.finish();
                                CXConfigManager.setCallBack(CXConfigManager.getChangeAccountCallback());
                                if(CXConfigManager.MAIN_ACTIVITY != null) {
                                    CXConfigManager.loginView = new LoginView(CXConfigManager.MAIN_ACTIVITY);
                                    CXConfigManager.loginView.show();
                                }
                            }
                        }
                    });
                }
                mainLayout.addView(itemLayout, itemLayoutParams);

                LinearLayout itemSplitLine = new LinearLayout(context);
                itemSplitLine.setBackgroundColor(Color.LTGRAY);
                LinearLayout.LayoutParams itemSplitLineLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        dip_1);
                mainLayout.addView(itemSplitLine, itemSplitLineLayoutParams);
            }
        }
        // Rows are stacked in mainLayout with wrap-content height, and the ScrollView returned as
        // the fragment's view lets them scroll when they exceed the screen.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(mainLayout, mainLayoutParams);
        return scrollView;
    }

    /**
     * Builds one row whose 48dp height is set by the caller: a 32dp icon, the name, then a bound
     * or unbound label plus an arrow for flags 3 and 4, a switch for flag 8, or just an arrow for
     * the rest.
     */
    private LinearLayout createItem(CxMenuItem menuItem) {
        LinearLayout itemLayout = new LinearLayout(context);
        itemLayout.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams itemIvLayoutParams = new LinearLayout.LayoutParams(
                dip_32,
                dip_32);
        itemIvLayoutParams.leftMargin = dip_5;
        ImageView itemIv = new ImageView(context);
        // Icon lookup drops the .png suffix, tries the plain drawable name first and falls back to
        // the cxsdk_-prefixed id; for bindmobile.png that means bindmobile, then cxsdk_bindmobile.
        String imgSrc = menuItem.getImage().replace(".png", "");
        Drawable drawable = ResourcesUtil.getDrawable(context, imgSrc);
        if (drawable == null) {
            itemIv.setImageResource(ResourcesUtil.getDrawableId(context, "cxsdk_" + imgSrc));
        } else {
            itemIv.setImageDrawable(drawable);
        }
        itemLayout.addView(itemIv, itemIvLayoutParams);

        LinearLayout.LayoutParams itemTvLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        itemTvLayoutParams.leftMargin = dip_5;
        // Weight 1 makes the name take up the free width, pushing the label, switch or arrow to
        // the right edge.
        itemTvLayoutParams.weight = 1;
        TextView itemTv = new TextView(context);
        itemTv.setText(menuItem.getName());
        itemTv.setTextColor(Color.parseColor("#323232"));
        itemLayout.addView(itemTv, itemTvLayoutParams);


        if (menuItem.getFlag() == 3 || menuItem.getFlag() == 4) {

            LinearLayout.LayoutParams bindTvLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView bindTv = new TextView(context);
            bindTv.setTextColor(Color.parseColor("#fc5e05"));
            // The label defaults to the bound text and is replaced by the unbound text when there
            // is no user or the matching phone or email is empty.
            bindTv.setText("已绑定");

            if (menuItem.getFlag() == 3) {
                if (userInfo == null || StringUtils.isEmpty(userInfo.getBindPhone())) {
                    bindTv.setText("未绑定");
                }
            } else if (menuItem.getFlag() == 4) {

                if (userInfo == null || StringUtils.isEmpty(userInfo.getBindEmail())) {
                    bindTv.setText("未绑定");
                }
            }

            itemLayout.addView(bindTv, bindTvLayoutParams);
        }


        if (menuItem.getFlag() == 8) {//开关

            // The switch starts from the cached auto-login setting and writes each toggle straight
            // back through UserDateCacheUtil.setCanAutoLogin, with no separate save step.
            SwitchBtn switchBtn = new SwitchBtn(context, UserDateCacheUtil.getCanAutoLogin());
            switchBtn.addListener(new SwitchBtn.SwitchBtnListener() {
                @Override
                public void onToggle(boolean on) {
                    UserDateCacheUtil.setCanAutoLogin(on);
                }
            });

            LinearLayout.LayoutParams switchBtnLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            switchBtnLayoutParams.rightMargin = dip_15;
            itemLayout.addView(switchBtn, switchBtnLayoutParams);

        } else {

            LinearLayout.LayoutParams arrowIvLayoutParams = new LinearLayout.LayoutParams(
                    dip_32,
                    dip_32);
            arrowIvLayoutParams.rightMargin = dip_5;
            ImageView arrowIv = new ImageView(context);
            // Same lookup order as the row icon: arrow first, then cxsdk_arrow.
            Drawable arrowDrawable = ResourcesUtil.getDrawable(context, "arrow");
            if (arrowDrawable != null) {
                arrowIv.setImageDrawable(arrowDrawable);
            } else {
                arrowIv.setImageResource(ResourcesUtil.getDrawableId(context, "cxsdk_arrow"));
            }
            itemLayout.addView(arrowIv, arrowIvLayoutParams);
        }

        return itemLayout;
    }

    /**
     * Builds the rows in display order: bind phone (3), bind email (4), then change password (5)
     * and auto-login (8) only for a logged-in user whose login type is neither guest nor
     * third-party, and last switch account (9). A guest or a logged-out user therefore sees three
     * rows, and any other logged-in user sees five.
     */
    private List<CxMenuItem> getMenuItemList() {
        List<CxMenuItem> itemList = new ArrayList<CxMenuItem>();

        CxMenuItem item = new CxMenuItem();
        item.setName("绑定手机");
        item.setImage("bindmobile.png");
        item.setFlag(3);
        itemList.add(item);

        item = new CxMenuItem();
        item.setName("绑定邮箱");
        item.setImage("bindemail.png");
        item.setFlag(4);
        itemList.add(item);

        if (userInfo != null && !LoginType.isGuestLogin(userInfo.getLoginType())
                && !LoginType.isThirdLogin(userInfo.getLoginType())) {

            item = new CxMenuItem();
            item.setName("修改密码");
            item.setImage("editpasswd.png");
            item.setFlag(5);
            itemList.add(item);

            item = new CxMenuItem();
            item.setName("自动登录");
            item.setImage("autologin.png");
            item.setFlag(8);
            itemList.add(item);
        }

        // Switch account is added in every state, including when no user is logged in.
        item = new CxMenuItem();
        item.setName("切换账号");
        item.setImage("changeaccount.png");
        item.setFlag(9);
        itemList.add(item);

        return itemList;
    }

}

/*
 * Runs the search entry screen: a query field, a cancel button, a clear-history button and a
 * wrapping row of recent-query chips. Submitting a query by Enter or by tapping a chip hides the
 * keyboard, stores the query, then sends an ACTION_SEARCH intent carrying it as "QueryString".
 * Recent queries live in mRecentArray and are persisted as a JSON string array in the "QM"
 * preferences under ARG_SEARCH_JSON, newest first and capped at ten. The chip listener is created
 * in onCreateView, and onResume reloads the list from preferences and rebuilds every chip, so the
 * chips reflect what was stored when the screen last resumed.
 */
package io.almezo.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatDialog;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;

import io.almezo.common.BaseFragment;
import io.almezo.common.KeyboardUtil;
import io.almezo.common.TransitionHelper;

import java.util.ArrayList;

public class SearchFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "SearchFragment";
    public static final String NAMESPACE = "io.almezo.search";

    public static final String ACTION_SEARCH = "io.almezo.search.search";
    public static final String ACTION_PRODUCT = "io.almezo.search.product";
    public static final String ACTION_WEB = "io.almezo.search.web";
    public static final String ACTION_CALL = "io.almezo.search.call";
    public static final String ACTION_SERVICE = "io.almezo.search.service";
    public static final String ACTION_HELP = "io.almezo.search.help";
    public static final String ACTION_LOGIN = "io.almezo.search.login";
    public static final String ACTION_SHARE_PRODUCT = "io.almezo.search.shareProduct";
    public static final String ACTION_BASKET = "io.almezo.order.basket";
    public static final String ACTION_ANIMATION = "io.almezo.order.animation";
    public static final String ACTION_INTRODUCTION = "io.almezo.search.description";
    public static final String ACTION_SHOW_IMAGE = "io.almezo.search.image.show";
    public static final String ACTION_REVIEW_ALL = "io.almezo.search.reviewAll";
    public static final String ACTION_UPDATE_BASKET = "io.almezo.search.update";
    public static final String ACTION_PRE_SEARCH = "io.almezo.search.preSearch";
    public static final String ACTION_ORDER_JIESUAN = "io.almezo.search.order.jiesuan";
    public static final String ACTION_PAY_SUCCESS = "io.almezo.order.paysuccess";
    public static final String ACTION_SHOP_DETAIL = "io.almezo.search.shop.detail";

    public static final String ARG_PRODUCT_ID = "ProductID";
    public static final String ARG_SHOP_ID = "ShopID";
    public static final String ARG_NUMBER = "Number";
    public static final String ARG_URL = "Url";
    public static final String ARG_INDEX = "Index";
    public static final String ARG_URL_LIST = "UrlList";
    public static final String ARG_SEARCH_JSON = "SearchJson";

    /* ====================================================================== */
    /* == Constructor & Life Cycle ========================================== */
    /* ====================================================================== */

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SearchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        bindViews(v);
        attachListeners();
        // Focusing the field and toggling the soft input opens the keyboard as soon as the view is
        // built, so the user can type immediately.
        mSearchField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        return v;
    }

    /**
     * onResume reaches initRecent, which calls View.setBackground, added in API 16.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onResume() {
        super.onResume();
        // The chip list is rebuilt on each resume, so searches saved while another screen was on
        // top show up on return.
        mSearchField.requestFocus();
        initRecent();
    }

    /* ====================================================================== */
    /* == UI Initialization ================================================= */
    /* ====================================================================== */

    private EditText mSearchField;
    private View mCancelButton;
    private View mResetButton;
    private FlexboxLayout mFlexboxLayout;
    private View mFlexboxLayoutAll;
    /**
     * Holds at most ten queries, index 0 being the newest. It mirrors the stored JSON only after
     * initRecent or saveQuery has run.
     */
    private ArrayList<String> mRecentArray = new ArrayList<>();

    private void bindViews(View v) {
        mSearchField = v.findViewById(R.id.search_field);
        mCancelButton = v.findViewById(R.id.cancel_btn);
        mResetButton = v.findViewById(R.id.reset_btn);
        mFlexboxLayout = v.findViewById(R.id.flexbox_layout);
        mFlexboxLayoutAll = v.findViewById(R.id.flexbox_layout_all);
    }

    private void attachListeners() {
        mCancelButton.setOnClickListener(this);
        mResetButton.setOnClickListener(this);
        // Only the ENTER key-down starts a search, so the matching key-up doesn't fire it a second
        // time. Returning false leaves the event unconsumed, so other handlers still see it.
        mSearchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String query = mSearchField.getText().toString();
                    // Blank or whitespace-only input is ignored, but a non-blank query is passed
                    // on untrimmed, so "shoes" and " shoes" are stored as two entries.
                    if (query.trim().length() > 0) {
                        onSearch(query);
                    }
                }
                return false;
            }
        });
        // Built here rather than in initRecent, because initRecent runs from onResume after this
        // and attaches this one listener to every chip.
        mListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //向搜索框赋值
                String string = ((TextView) v).getText().toString();
                // Putting the chip's text into the field keeps the field in step with the search
                // being sent. Since the text is already in the history, saveQuery leaves its
                // position unchanged.
                mSearchField.setText(string);
                //再进行搜索
                onSearch(string);
            }
        };
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    /* ====================================================================== */
    /* == Action & Components =============================================== */
    /* ====================================================================== */

    @Override
    public void onClick(View v) {
        // The cancel and reset ids differ, so at most one of the two branches runs for a click.
        if (v.getId() == R.id.cancel_btn) {
            TransitionHelper.with(this).pop();
        }

        if (v.getId() == R.id.reset_btn) {
            // With no history the confirmation dialog is skipped and a short toast says there is
            // nothing to delete.
            if (mRecentArray.size() == 0) {
                Toast.makeText(getActivity(), "当前没有搜索记录", Toast.LENGTH_SHORT).show();
            } else {
                final AppCompatDialog dialog = new AppCompatDialog(getActivity());
                dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_default_hint);
                dialog.setCancelable(true);

                TextView hint = dialog.findViewById(R.id.hint_content);
                hint.setText("确认删除历史记录？");

                final View confirm = dialog.findViewById(R.id.btn_confirm);
                final View cancel = dialog.findViewById(R.id.btn_cancel);

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is shared by both dialog buttons and tells them apart by
                        // view id. Only the confirm button clears the history.
                        if (v.getId() == confirm.getId()) {
                            reset();
                            dialog.dismiss();
                        }

                        if (v.getId() == cancel.getId()) {
                            dialog.dismiss();
                        }

                    }
                };

                confirm.setOnClickListener(listener);
                cancel.setOnClickListener(listener);

                dialog.show();
            }
        }
    }

    /**
     * Clears the on-screen chips, the in-memory list and the stored JSON together, so the next
     * initRecent finds nothing to rebuild.
     */
    private void reset() {
        mFlexboxLayoutAll.setVisibility(View.GONE);
        mFlexboxLayout.removeAllViews();
        mRecentArray.clear();
        SharedPreferences sp = getActivity().getSharedPreferences("QM", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // An empty string is written instead of removing the key. initRecent treats an empty value
        // as no history, so both come to the same thing. commit writes synchronously, so the clear
        // is on disk before the dialog closes.
        editor.putString(ARG_SEARCH_JSON, "");
        editor.commit();
    }

    private void onSearch(String query) {
        // The query is saved before the intent is sent, so the history already holds it when the
        // screen comes back and onResume rebuilds the chips.
        KeyboardUtil.hideKeyboard(getActivity());
        saveQuery(query);
        Intent intent = new Intent(ACTION_SEARCH);
        intent.putExtra("QueryString", query);
        startIntent(intent);
    }

    /* ====================================================================== */
    /* == Actions Overrides ================================================= */
    /* ====================================================================== */
    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtil.hideKeyboard(getActivity());
    }

    /* ====================================================================== */
    /* == Helpers =========================================================== */
    /* ====================================================================== */

    private void saveQuery(String query) {
        SharedPreferences sp = getActivity().getSharedPreferences("QM", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // A query already in the list is neither moved to the front nor rewritten, so repeating an
        // old search keeps its old position.
        if (!mRecentArray.contains(query)) {
            mRecentArray.add(0, query);
            // Inserting at 0 can make the list eleven long, and removing index 10 drops the oldest
            // entry. With ten stored queries, a new one becomes index 0 and the former index 9,
            // now at 10, is removed.
            if (mRecentArray.size() > 10) {
                mRecentArray.remove(10);
            }
            Gson gson = new Gson();
            String searchJson = gson.toJson(mRecentArray);
            editor.putString(ARG_SEARCH_JSON, searchJson);
            editor.commit();
        }
    }

    private View.OnClickListener mListener;
    private void initRecent() {
        final Gson gson = new Gson();
        // Clearing the list and the chip views first stops repeated resumes from stacking
        // duplicate chips.
        mRecentArray.clear();
        mFlexboxLayout.removeAllViews();
        SharedPreferences sp = getActivity().getSharedPreferences("QM", Context.MODE_PRIVATE);
        String searchJson = sp.getString(ARG_SEARCH_JSON, "");
        if (!searchJson.isEmpty()) {
            // Gson is given the raw ArrayList type. The JSON holds only strings, so the elements
            // come back as Strings.
            ArrayList<String> arrayList = gson.fromJson(searchJson, ArrayList.class);
            mRecentArray.addAll(arrayList);
        }
        if (mRecentArray.size() > 0) {
            for (int i = 0; i < mRecentArray.size(); i++) {
                String query = mRecentArray.get(i);
                TextView lable = new TextView(getActivity());
                lable.setText(query);
                lable.setBackground(getResources().getDrawable(R.drawable.lable_01));
                lable.setSingleLine(true);
                lable.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                lable.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Converts 12dp to pixels, rounded to the nearest pixel. At density 2.0 that is
                // 12*2+0.5=24.5, truncated to 24px. At density 3.0 it gives 36px.
                layoutParams.leftMargin = layoutParams.topMargin = (int)(12 * getActivity().getResources().
                        getDisplayMetrics().density + 0.5f);
                LinearLayout linearLayout = new LinearLayout(getActivity());
                linearLayout.setLayoutParams(layoutParams);
                // The same params object, with its 12dp left and top margins, is given to both the
                // wrapper and the label.
                lable.setLayoutParams(layoutParams);
                linearLayout.addView(lable);

                lable.setOnClickListener(mListener);

                mFlexboxLayout.addView(linearLayout);
            }
            // The whole history section is shown only when there is at least one chip, and is
            // hidden otherwise.
            mFlexboxLayoutAll.setVisibility(View.VISIBLE);
        } else {
            mFlexboxLayoutAll.setVisibility(View.GONE);
        }
    }

}

/*
 * Shows the user's earnings: balance, total, invite count, payout account and a paged list of
 * income records. DoRefesh runs on every resume and on swipe-to-refresh; it reloads the first page
 * and also calls getUser for the account and summary figures. Scrolling near the end calls
 * LoadMoreFromApi with the current list size as the offset. mIsLoadingMore, mNoMoreItems and
 * mListGeneration together make sure only one page request is in flight, that paging stops at the
 * end, and that page results arriving after a refresh are dropped.
 */
package io.almezo.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Flows;
import io.almezo.models.FlowsList;
import io.almezo.models.Result;
import io.almezo.models.User;
import io.almezo.personal.earning.FlowsListAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PersonalEarningFragment extends BaseFragment implements View.OnClickListener,ItemClickListener{

    public static final String TAG = "PersonalEarningFragment";

    private RecyclerView mRecyclerView;
    private TextView mAlipayAccount;
    private TextView mName;
    private TextView mTotal;
    private FlowsListAdapter mAdapter;
    private View mSetBtn;
    private LinearLayoutManager mLayoutManager;

    private View mActionWithdraw;
    /**
     * Withdrawable balance from getEarningCount; it caps the amount accepted in the withdraw
     * dialog.
     */
    private double mRemain;
    private View mInvitedBtn;
    private TextView mInvitedNum;

    /**
     * Set while a page request is pending, so the scroll listener firing repeatedly does not start
     * parallel requests.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Incremented by each successful refresh; a page request keeps the value it started with and
     * drops its result if the two differ.
     */
    private int mListGeneration = 0;
    private User mUser;
    private TextView mMoney;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mEmptyLayout;
    /**
     * Set once the server shows the list has ended; it stops further page requests until the next
     * refresh.
     */
    private boolean mNoMoreItems = false;
    private View mEditAccount;
    private ArrayList<Flows> mList;
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    public PersonalEarningFragment() {
        // Required empty public constructor
    }

    public static PersonalEarningFragment newInstance( ) {
        PersonalEarningFragment fragment = new PersonalEarningFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, where InitView builds the adapter around this same list.
        mList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_earning, container, false);
        // Views must be bound before listeners and adapter setup use the fields.
        bindViews(view);
        attachListeners();
        InitView();
        return view;
    }

    private void bindViews(View view) {
        mEditAccount = view.findViewById(R.id.edit_account);
        mAlipayAccount = view.findViewById(R.id.alipay_account);
        mName = view.findViewById(R.id.name_tv);
        mTotal = view.findViewById(R.id.total_money_tv);
        mMoney = view.findViewById(R.id.money_tv);
        mInvitedNum = view.findViewById(R.id.invited_num);
        mRecyclerView = view.findViewById(R.id.earning_list);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refreshLayout);
        mSetBtn = view.findViewById(R.id.action_set);
        mInvitedBtn = view.findViewById(R.id.invited_btn);
        mActionWithdraw = view.findViewById(R.id.action_withdraw);
        mEmptyLayout = view.findViewById(R.id.empty_data_layout);
    }

    private void attachListeners() {
        mSetBtn.setOnClickListener(this);
        mInvitedBtn.setOnClickListener(this);
        mActionWithdraw.setOnClickListener(this);
    }

    /**
     * Sends two independent requests: the account section is shown only when both the account name
     * and the account are non-null, and the summary fills the balance, total and invite count.
     */
    private void getUser(){
        AlmezoVolleyClient.with(getContext()).getUserFull(new AlmezoApiHandler<User>() {
                @Override
                public void onSuccess(int statusCode, User responseObject) {
                    if (responseObject != null) {
                        mUser = responseObject;
                        if (mUser.alipayName != null && mUser.alipayAccount != null){
                            mEditAccount.setVisibility(View.VISIBLE);
                            mAlipayAccount.setText(mUser.alipayAccount);
                            mName.setText(mUser.alipayName);

                        }else {
                            mEditAccount.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error) {

                }
            });

            AlmezoVolleyClient.with(getContext()).getEarningCount(new AlmezoApiHandler<Result>() {
                @Override
                public void onSuccess(int statusCode, Result responseObject) {
                    // The balance is stored as well as shown, e.g. 12.5 is shown as "12.5元" and
                    // later checked against the withdraw amount.
                    mRemain = responseObject.remain;
                    mMoney.setText(mRemain + "元");
                    mTotal.setText(responseObject.total + "元");
                    mInvitedNum.setText(responseObject.inviteCount + "人");
                }

                @Override
                public void onFailure(int statusCode, String error) {
                    showNetworkToast();
                }
            });
    }


    @Override
    public void onItemClick(View view, int position) {
    }


    /**
     * Creates the adapter over mList and adds paging on scroll and swipe-to-refresh.
     */
    private void InitView() {
        setHasOptionsMenu(true);
        mRecyclerView.setHasFixedSize(true);//设置recyclerView相对定距
        // 1: vertical list divider
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        mAdapter = new FlowsListAdapter(getContext(), mList);
        mRecyclerView.setAdapter(mAdapter);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastPosition = mLayoutManager.findLastVisibleItemPosition();
                int itemCount = mLayoutManager.getItemCount();

                Log.v(TAG ,"Scroll " + lastPosition + "/" + itemCount);

                // Asks for more when the last visible position is within the last two items, e.g.
                // with 20 items a last position of 18 starts a load.
                if (lastPosition >= itemCount - 2){
                    if (!mIsLoadingMore && (mNoMoreItems == false)) {
                        mIsLoadingMore = true;
                        LoadMoreFromApi();
                    }

                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DoRefesh();
            }
        });
    }

    /**
     * Starts again from offset 0 and clears mNoMoreItems, so paging can resume even after an
     * earlier end was reached.
     */
    private void DoRefesh(){
        mNoMoreItems = false;
        mSwipeRefreshLayout.setRefreshing(true);
        AlmezoVolleyClient.with(this).getflowsList(0, new AlmezoApiHandler<FlowsList>() {
            @Override
            public void onSuccess(int statusCode, FlowsList responseObject) {
                mSwipeRefreshLayout.setRefreshing(false);
                // Increments the counter so any page request sent before this refresh is ignored
                // when it returns.
                mListGeneration++;
                // Any pending page request is now stale, so the flag is cleared here to let
                // scrolling ask for the next page.
                mIsLoadingMore = false;
                mList.clear();
                if (responseObject.items.size() != 0) {
                    mEmptyLayout.setVisibility(View.GONE);
                // A first page with fewer than 10 items is taken as the whole list, so no further
                // pages are requested.
                if (responseObject.items.size() < 10){
                    mNoMoreItems =  true;
                }
                mList.addAll(responseObject.items);
                mAdapter.notifyDataSetChanged();

            } else {
                    // The list was already cleared, so the adapter is notified and the empty
                    // layout covers it.
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                mSwipeRefreshLayout.setRefreshing(false);
                showNetworkToast();
            }
        });
        // Account and summary data reload alongside the list.
        getUser();
    }

    /**
     * Requests the page that starts at the current list size, e.g. with 10 records loaded it asks
     * from offset 10.
     */
    private void LoadMoreFromApi() {

        mIsLoadingMore = true;
        // Keeps the generation in force when the request was sent, for the staleness check in the
        // callbacks.
        final int generation = mListGeneration;

        AlmezoVolleyClient.with(this).getflowsList(mList.size(), new AlmezoApiHandler<FlowsList>() {
            @Override
            public void onSuccess(int statusCode, FlowsList responseObject) {
                // A refresh happened meanwhile, so these items belong to an old list and are
                // dropped; the refresh has already reset the flag.
                if (generation != mListGeneration) {
                    return;
                }
                mIsLoadingMore = false;
                int startpos = mList.size();
                // An empty page marks the end; otherwise items are added one by one with insert
                // notices, e.g. startpos 10 and 3 items notify 10, 11 and 12.
                if (responseObject.items.size() == 0) {
                    mNoMoreItems = true;
                } else {
                    for (int i = 0; i < responseObject.items.size(); i++) {
                        Flows flows =  responseObject.items.get(i);
                        mList.add(flows);
                        mAdapter.notifyItemInserted(startpos + i);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                // Only a request from the current generation may clear the flag, so a stale
                // failure cannot interfere with a newer request.
                if (generation == mListGeneration) {
                    mIsLoadingMore = false;
                }
                showNetworkToast();
            }
        });
    }

    /***********************Override*****************************/
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up balance changes made on the withdraw or invite
        // screens.
        DoRefesh();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
       // Each button opens its screen by intent action through startIntent.
       if (v == mActionWithdraw){
           startIntent(new Intent("io.almezo.personal.withdraw"));
       }
       if (v == mInvitedBtn){
           startIntent(new Intent("io.almezo.personal.invited"));
       }
    }

    /**
     * Reads a whole-number amount, rejects an empty or zero amount or one above mRemain, then
     * sends the request with the amount in Result.total.
     */
    private void DialogWithdraw() {
        final AppCompatDialog dialog = new AppCompatDialog(getActivity());
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_action_withdraw);
        dialog.setCancelable(true);

        final View cancel = dialog.findViewById(R.id.cancel_btn);
        TextView textView = dialog.findViewById(R.id.withdraw_hint);
        textView.setText(AppState.UserWithdraw);
        final View confirm = dialog.findViewById(R.id.confirm_btn);
        final EditText input = dialog.findViewById(R.id.money_et);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.cancel_btn) {
                    dialog.dismiss();
                }

                if (v.getId() == R.id.confirm_btn) {
                    String iText = input.getText().toString();
                    final int num;
                    if (TextUtils.isEmpty(iText)) {
                        Toast.makeText(getActivity(), "请输入提现金额", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        num = Integer.parseInt(iText);
                        if (num == 0) {
                            Toast.makeText(getActivity(), "请输入提现金额", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        final Result result = new Result();
                        result.total = num;
                        // E.g. with mRemain 80.5, an amount of 90 is rejected and 50 is sent.
                        if (num > mRemain) {
                            Toast.makeText(getActivity(), "提现金额不能大于可提现金额", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        AlmezoVolleyClient.with(getContext()).actionWithdraw(result, 0, new AlmezoApiHandler<Result>() {
                            @Override
                            public void onSuccess(int statusCode, Result responseObject) {
                                Toast.makeText(getActivity(), "申请提现成功", Toast.LENGTH_SHORT).show();
                                // Lowers the shown balance at once, e.g. 80.5 - 50 gives "30.5元",
                                // before DoRefesh reloads the server figures.
                                mRemain = mRemain - num;
                                mMoney.setText(mRemain + "元");
                                dialog.dismiss();
                                DoRefesh();
                            }

                            @Override
                            public void onFailure(int statusCode, String error) {

                            }
                        });
                    }
                }
            }
        };
        cancel.setOnClickListener(clickListener);
        confirm.setOnClickListener(clickListener);
        dialog.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the description item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_recharge_description, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_description) {
            // Opens the rule page screen, passing the page address in the "url" extra.
            Intent intent = new Intent("io.almezo.personal.rule");
            intent.putExtra("url", "https://www.rules.example/html/theruleofmoney.html");
            startIntent(intent);

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTitle() {
        return "我的收入";
    }

}

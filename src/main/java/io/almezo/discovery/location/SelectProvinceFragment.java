/*
 * Lets the user pick a market city from a history grid, a hot-city grid, a full alphabetical list
 * or a search filter over that list. onCreate builds four adapters over four lists held by the
 * fragment, and onCreateView binds views, wires listeners, loads history from SharedPreferences
 * and requests hot and all cities from the API, whose callbacks refill the lists in place and
 * notify the adapters. A tapped city is written into AppState with a home-refresh flag before the
 * fragment pops itself. The full list interleaves letter header entries, marked by apiID "-1",
 * with real cities, and both the side bar and search scan that flat list.
 */
package io.almezo.discovery.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.common.TransitionHelper;
import io.almezo.discovery.R;
import io.almezo.models.MarketCity;
import io.almezo.models.MarketCityAlpha;
import io.almezo.models.MarketCityAlphaList;
import io.almezo.models.MarketCityList;

import java.util.ArrayList;

/**
 * Serves as the click listener for its own cancel and clear buttons and as the item click listener
 * for all four adapters, telling them apart by the clicked view's id.
 */
public class SelectProvinceFragment extends BaseFragment implements ItemClickListener, View.OnClickListener {
    public static final String TAG = "SelectProvinceFragment";

    NestedScrollView mScrollView;
    private RecyclerView mHisRecyclerView;
    private HisCityAdapter mHisAdapter;

    private RecyclerView mHotRecyclerView;
    private CityAdapter mHotAdapter;

    private View mAllView;
    private RecyclerView mAllRecyclerView;
    private AllCityAdapter mAllAdapter;

    private WaveSideBarView mSideBarView;

    private View mCancelBtn;
    private View mClearBtn;


    private EditText mSearchField;
    private RecyclerView mSearchView;
    private SearchCityAdapter mSearchAdapter;
    private TextView mSelectCityName;

    /**
     * The adapters are built over these same list objects in onCreate, and every later update
     * clears or refills them in place and then calls notifyDataSetChanged, so the lists must not
     * be reassigned.
     */
    private ArrayList<MarketCity> mHisCitys = new ArrayList<MarketCity>();
    private ArrayList<MarketCity> mHotCitys = new ArrayList<MarketCity>();
    private ArrayList<MarketCity> mAllCitys = new ArrayList<MarketCity>();
    private ArrayList<MarketCity> mSearchCitys = new ArrayList<MarketCity>();


    public static SelectProvinceFragment newInstance() {
        return new SelectProvinceFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Adapters are created here, before any view exists, so the network callbacks started in
        // onCreateView always have an adapter to notify.
        super.onCreate(savedInstanceState);

        mHisCitys.clear();
        mHisAdapter = new HisCityAdapter(getActivity(), mHisCitys);

        mHotCitys.clear();
        mHotAdapter = new CityAdapter(getActivity(), mHotCitys);

        mAllCitys.clear();
        mAllAdapter = new AllCityAdapter(getActivity(), mAllCitys);

        mSearchCitys.clear();
        mSearchAdapter = new SearchCityAdapter(getActivity(), mSearchCitys);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Order matters: listeners are attached to views that bindViews has just looked up,
        // history loads synchronously, and getData returns before its network responses arrive.
        View view = inflater.inflate(R.layout.fragment_select_province, container, false);
        this.bindViews(view);
        this.attachListeners();
        this.getHisCityData();
        this.getData();
        return view;
    }

    @Override
    public boolean shouldShowToolbar() { return false; }

    private void bindViews(View rootView) {
        this.mScrollView = rootView.findViewById(R.id.scroll_view);
        this.mSelectCityName = rootView.findViewById(R.id.select_city_name);
        this.mHisRecyclerView = rootView.findViewById(R.id.history_city);
        this.mHotRecyclerView = rootView.findViewById(R.id.hot_city);
        this.mAllRecyclerView = rootView.findViewById(R.id.all_city);

        this.mAllView = rootView.findViewById(R.id.all_city_view);

        this.mSideBarView = rootView.findViewById(R.id.side_view);
        this.mCancelBtn = rootView.findViewById(R.id.cancel_btn);

        this.mSearchField = rootView.findViewById(R.id.search_field);
        this.mSearchView  = rootView.findViewById(R.id.serarch_view);
        this.mClearBtn = rootView.findViewById(R.id.clear);

        // Runs last because setupViews configures every view looked up above.
        this.setupViews();
    }

    private void setupViews() {

        // TextUtils.isEmpty treats both null and "" as empty, so the fallback label shows until a
        // city has been chosen.
        if (!TextUtils.isEmpty(AppState.CityName)) {
            this.mSelectCityName.setText(AppState.CityName);
        } else {
            this.mSelectCityName.setText("尚未定位");
        }

        // Each list has nested scrolling turned off and auto-measure turned on, so it lays out at
        // full height and the surrounding NestedScrollView scrolls all sections as one page.
        this.mHisRecyclerView.setHasFixedSize(true);
        this.mHisRecyclerView.setNestedScrollingEnabled(false);
        // History and hot cities are shown as three-column grids.
        GridLayoutManager layoutManager = new GridLayoutManager(this.getActivity(), 3);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        this.mHisRecyclerView.setLayoutManager(layoutManager);
        this.mHisRecyclerView.setAdapter(this.mHisAdapter);
        this.mHisRecyclerView.setNestedScrollingEnabled(false);
        this.mHisRecyclerView.setItemAnimator(new DefaultItemAnimator());


        this.mHotRecyclerView.setHasFixedSize(true);
        this.mHotRecyclerView.setNestedScrollingEnabled(false);
        GridLayoutManager hotlayoutManager = new GridLayoutManager(this.getActivity(), 3);
        hotlayoutManager.setSmoothScrollbarEnabled(true);
        hotlayoutManager.setAutoMeasureEnabled(true);
        this.mHotRecyclerView.setLayoutManager(hotlayoutManager);
        this.mHotRecyclerView.setAdapter(this.mHotAdapter);
        this.mHotRecyclerView.setNestedScrollingEnabled(false);
        this.mHotRecyclerView.setItemAnimator(new DefaultItemAnimator());


        // The full list is a single vertical column of headers and cities.
        this.mAllRecyclerView.setHasFixedSize(true);
        this.mAllRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager vLayoutManager = new LinearLayoutManager(this.getActivity());
        vLayoutManager.setSmoothScrollbarEnabled(true);
        vLayoutManager.setAutoMeasureEnabled(true);
        this.mAllRecyclerView.setLayoutManager(vLayoutManager);
        this.mAllRecyclerView.setAdapter(this.mAllAdapter);
        this.mAllRecyclerView.setNestedScrollingEnabled(false);
        this.mAllRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The search results list stays hidden until the search field holds text.
        this.mSearchView.setHasFixedSize(true);
        this.mSearchView.setNestedScrollingEnabled(false);
        LinearLayoutManager searchviewlayoutManager = new LinearLayoutManager(this.getActivity());
        hotlayoutManager.setSmoothScrollbarEnabled(true);
        hotlayoutManager.setAutoMeasureEnabled(true);
        this.mSearchView.setLayoutManager(searchviewlayoutManager);
        this.mSearchView.setAdapter(this.mSearchAdapter);
        this.mSearchView.setNestedScrollingEnabled(false);
        this.mSearchView.setItemAnimator(new DefaultItemAnimator());


    }

    private void attachListeners() {
        this.mCancelBtn.setOnClickListener(this);
        this.mClearBtn.setOnClickListener(this);

        this.mHisAdapter.setItemClickListener(this);
        this.mHotAdapter.setItemClickListener(this);
        this.mAllAdapter.setItemClickListener(this);
        this.mSearchAdapter.setItemClickListener(this);

        // The side bar matches a letter against header entries, whose name is the group initial.
        // The list index of the first match is used as a child index of the RecyclerView; if no
        // entry matches, nothing scrolls.
        this.mSideBarView.setOnTouchLetterChangeListener(new WaveSideBarView.OnTouchLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                View view = null;

                for (int i = 0; i < mAllCitys.size(); i++) {
                    MarketCity model = mAllCitys.get(i);
                    if (model.name.equals(letter)) {
                        view = mAllRecyclerView.getChildAt(i);
                        break;
                    }
                }

                if (view != null) {
                    // The target offset is the all-city section's top plus the row's top within
                    // it; for example a section top of 800 and a row top of 300 scroll to y =
                    // 1100.
                    mScrollView.scrollTo(0, mAllView.getTop() + view.getTop());
                }
            }
        });

        this.mSearchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search text is read from the field rather than taken from the callback
                // argument, and results are rebuilt from scratch on every change.
                String searchText = mSearchField.getText().toString();
                mSearchCitys.clear();

                if (searchText.length() > 0) {
                    for (int i = 0; i < mAllCitys.size(); i++) {
                        MarketCity model = mAllCitys.get(i);
                        // Matching is a case-sensitive substring test over the whole flat list,
                        // headers included, so a query equal to an initial can return a header
                        // entry; onItemClick ignores those.
                        if (model.name.indexOf(searchText) != -1) {
                            mSearchCitys.add(model);
                        }
                    }

                    mSearchAdapter.notifyDataSetChanged();
                    mSearchView.setVisibility(View.VISIBLE);
                    mClearBtn.setVisibility(View.VISIBLE);
                } else {
                    mSearchView.setVisibility(View.GONE);
                    mClearBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    private void getData() {
        // The two requests are independent and may complete in either order, since each touches
        // only its own list and adapter.
        AlmezoVolleyClient.with(this).getHotCitys(new AlmezoApiHandler<MarketCityList>() {
            @Override
            public void onSuccess(int statusCode, MarketCityList model) {
                // An empty or null response keeps whatever hot cities are already shown instead of
                // blanking the grid.
                if (model != null && model.items.size() != 0) {
                    mHotCitys.clear();
                    mHotCitys.addAll(model.items);
                }
                mHotAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String errormsg) {
            }
        });

        // Flattens the grouped response into one list of a header followed by its cities; groups A
        // [Anqing, Anshan] and B [Beijing] become [A, Anqing, Anshan, B, Beijing] at positions 0
        // to 4.
        AlmezoVolleyClient.with(this).getAllCitys(new AlmezoApiHandler<MarketCityAlphaList>() {
            @Override
            public void onSuccess(int statusCode, MarketCityAlphaList model) {
                mAllCitys.clear();

                for (MarketCityAlpha alpha : model.items) {

                    // Letter header entry, marked by apiID "-1"
                    MarketCity item = new MarketCity();
                    item.name = alpha.initial;
                    item.apiID = "-1";
                    mAllCitys.add(item);

                    mAllCitys.addAll(alpha.citys);
                }

                mAllAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String errormsg) {
            }
        });

    }

    /**
     * History is stored as a MarketCityList in JSON under key "HisCityJson" in the private "QM"
     * preferences. An empty string means nothing has been saved yet; otherwise the parsed items
     * replace the current list.
     */
    private void getHisCityData() {
        Gson gson = new Gson();

        this.mHisCitys.clear();
        SharedPreferences sp = this.getActivity().getSharedPreferences("QM", Context.MODE_PRIVATE);
        String hisCityJson = sp.getString("HisCityJson", "");
        if(!hisCityJson.isEmpty()) {
            MarketCityList cityList = gson.fromJson(hisCityJson, MarketCityList.class);
            this.mHisCitys.addAll(cityList.items);
        }

        this.mHisAdapter.notifyDataSetChanged();
    }

    /**
     * Adds a picked city to the front of the history and persists the whole list. Duplicates are
     * detected with List.contains, that is MarketCity.equals, and a city already present is
     * neither moved nor saved again.
     */
    private void saveHisCity(MarketCity cityModel) {
        SharedPreferences sp = this.getActivity().getSharedPreferences("QM", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (!this.mHisCitys.contains(cityModel)) {
            this.mHisCitys.add(0, cityModel);
            // The cap applies after insertion: a 20-entry history grows to 21, and removing index
            // 20 drops the oldest entry.
            if(this.mHisCitys.size() > 20) {
                this.mHisCitys.remove(20);
            }
            Gson gson = new Gson();

            MarketCityList cityList = new MarketCityList();
            cityList.items = this.mHisCitys;
            cityList.count = this.mHisCitys.size();
            editor.putString("HisCityJson", gson.toJson(cityList));
            // commit writes to storage synchronously on the calling thread.
            editor.commit();
        }
        this.mHisAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_btn) {
            TransitionHelper.with(this).pop();
        }
        // Setting the text to null empties the field, which fires the TextWatcher with an empty
        // query and hides the results and this button.
        if (v.getId() == R.id.clear) {
            this.mSearchField.setText(null);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (view.getId() == R.id.city_item) {
            MarketCity model = this.mHotCitys.get(position);
            saveHisCity(model);

            // The province ID, city name and refresh flag are shared state that the screen shown
            // after the pop can use to reload for the chosen city.
            AppState.MarketProvinceID = model.province.apiID;
            AppState.CityName = model.name;
            AppState.refreshHome = true;

            TransitionHelper.with(this).pop();
        }

        if (view.getId() == R.id.his_city_item) {
            MarketCity model = this.mHisCitys.get(position);
            AppState.MarketProvinceID = model.province.apiID;
            AppState.CityName = model.name;
            AppState.refreshHome = true;

            TransitionHelper.with(this).pop();

        }


        if (view.getId() == R.id.all_city_item) {
            MarketCity model = this.mAllCitys.get(position);
            // A header row carries only an initial and apiID "-1", so a tap on it does nothing.
            if (model.apiID.equals("-1")) {
                return;
            }
            saveHisCity(model);

            AppState.MarketProvinceID = model.province.apiID;
            AppState.CityName = model.name;
            AppState.refreshHome = true;

            TransitionHelper.with(this).pop();
        }

        if (view.getId() == R.id.search_city_item) {
            MarketCity model = this.mSearchCitys.get(position);
            // Search results can contain header entries, so the same "-1" check is needed here.
            if (model.apiID.equals("-1")) {
                return;
            }
            AppState.MarketProvinceID = model.province.apiID;
            AppState.CityName = model.name;
            AppState.refreshHome = true;

            TransitionHelper.with(this).pop();

        }


    }
}

/*
 * Shows a form for adding or editing a delivery address and sends it to the server. onCreateView
 * binds the views and calls getData. getData loads every province, each carrying nested cities and
 * areas, and, when an address id was passed in, the stored address used to prefill the form. The
 * picker dialogs write the chosen province, city, area and street ids into the shared postAddress,
 * while the parallel name and id lists feed the pickers by index. The save menu item checks the
 * visible fields, copies them into postAddress, then calls addAddress when no id was given or
 * updateAddress otherwise; on success it stores the result and pops the back stack.
 */
package io.almezo.personal;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatDialog;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.HttpUtil;
import io.almezo.common.PickerView;
import io.almezo.data.DataStore;
import io.almezo.models.Address;
import io.almezo.models.Area;
import io.almezo.models.City;
import io.almezo.models.Province;
import io.almezo.models.ProvinceList;
import io.almezo.models.Street;
import io.almezo.models.StreetList;

import java.util.ArrayList;

/**
 * The fragment is its own click listener: onClick dispatches the area, street and row taps by view
 * id.
 */
public class PersonalAddressEditFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "PersonalAddressEditFragment";

    /**
     * Holds the "AddressID" argument read in onCreate. Null or empty selects the add-address
     * title; on save, only null selects addAddress.
     */
    private String mApiId;
    private View mAreaBtn;
    private View mStreetBtn;
    private TextView mAreaTv;
    private View mBtnConfirm;
    private TextView mStreetTv;

    private EditText user;
    private EditText phone;
    private View mUserNameLine;
    private View mPhoneLine;
    private ToggleButton mToggleButton;
    private EditText mDetailAddress;
    /**
     * Request body for save. It is created empty in onCreate, replaced by the server copy when
     * editing, and changed by the toggle and by both picker dialogs.
     */
    private Address postAddress;

    /**
     * Province and city lists are typed Object so they can be passed to the four-argument
     * PickerView.setData; the loops read them back through a cast via Object.
     */
    private ArrayList<Object> mProvinceList = new ArrayList<>();
    private ArrayList<Object> mCityList = new ArrayList<>();
    private ArrayList<Area> mAreaList = new ArrayList<>();
    private ArrayList<Street> mStreetList = new ArrayList<>();

    /**
     * At each level the name and id lists are rebuilt together from the model list, so index i in
     * one matches index i in the other and in the picker.
     */
    private ArrayList<String> mProvinceNameList = new ArrayList<>();
    private ArrayList<String> mCityNameList = new ArrayList<>();
    private ArrayList<String> mAreaNameList = new ArrayList<>();
    private ArrayList<String> mStreetNameList = new ArrayList<>();

    private ArrayList<String> mProvinceIDList = new ArrayList<>();
    private ArrayList<String> mCityIDList = new ArrayList<>();
    private ArrayList<String> mAreaIDList = new ArrayList<>();
    private ArrayList<String> mStreetIDList = new ArrayList<>();


    public PersonalAddressEditFragment() {
        // Required empty public constructor
    }

    @Override
    public String getTitle() {
        // mApiId is set in onCreate, so the title follows the arguments: the first string is used
        // when no id was given.
        if (TextUtils.isEmpty(mApiId)) {
            return "新增收货地址";
        } else {
            return "编辑收货地址";
        }
    }

    /**
     * An empty Bundle is still attached, so getArguments in onCreate is non-null and getString
     * returns null.
     */
    public static PersonalAddressEditFragment newInstance() {
        PersonalAddressEditFragment fragment = new PersonalAddressEditFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static PersonalAddressEditFragment newInstance(String id) {
        PersonalAddressEditFragment fragment = new PersonalAddressEditFragment();
        Bundle args = new Bundle();
        args.putString("AddressID", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApiId = getArguments().getString("AddressID");
        postAddress = new Address();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_personal_address_edit, container, false);
        // Enables the options menu that supplies the save action handled in onOptionsItemSelected.
        setHasOptionsMenu(true);
        BindView(rootView);
        BindListener();
        // Views must be bound before getData, because its callbacks write into them.
        getData();
        return rootView;
    }

    private void BindView(View rootView) {
        user = rootView.findViewById(R.id.user_et);
        phone = rootView.findViewById(R.id.phone_et);
        mDetailAddress = rootView.findViewById(R.id.detail_address_et);
        mAreaTv = rootView.findViewById(R.id.area_tv);
        mStreetTv = rootView.findViewById(R.id.street_tv);
        mAreaBtn = rootView.findViewById(R.id.area_btn);
        mStreetBtn = rootView.findViewById(R.id.street_btn);
        mBtnConfirm = rootView.findViewById(R.id.save_btn);
        mUserNameLine = rootView.findViewById(R.id.line_user);
        mPhoneLine = rootView.findViewById(R.id.line_phone);
        mToggleButton = rootView.findViewById(R.id.toggle_bt);
    }

    private void BindListener() {
        mBtnConfirm.setOnClickListener(this);
        mStreetBtn.setOnClickListener(this);
        mAreaBtn.setOnClickListener(this);
        mUserNameLine.setOnClickListener(this);
        mPhoneLine.setOnClickListener(this);

        // Writes into whichever postAddress is current. getData calls setChecked after replacing
        // postAddress, so the loaded default flag lands on the new object.
        mToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (postAddress != null) {
                    if (isChecked) {
                        postAddress.isDefault = true;
                    } else {
                        postAddress.isDefault = false;
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        // getData runs when the view is created, not on every resume, so edits survive a resume.
        super.onResume();
    }

    public void getData() {
        AlmezoVolleyClient.with(getContext()).getAllProvince(new AlmezoApiHandler<ProvinceList>() {
            @Override
            public void onSuccess(int statusCode, ProvinceList e) {
                if (null != e) {
                    // Lists are cleared before refilling, so a repeated load does not duplicate
                    // entries; a null response leaves the previous contents.
                    mProvinceList.clear();
                    mProvinceList.addAll(e.items);

                    mProvinceNameList.clear();
                    mProvinceIDList.clear();
                    // The cast through Object reads the untyped list as provinces; an element of
                    // another type would throw ClassCastException here.
                    for (Province p : (ArrayList<Province>) (Object) mProvinceList) {
                        mProvinceNameList.add(p.name);
                        mProvinceIDList.add(p.apiID);
                    }
                }
            }

            // On failure the province lists stay empty, so showAddressDialog keeps showing its
            // loading toast.
            @Override
            public void onFailure(int statusCode, String e) {
            }
        });
        if (!TextUtils.isEmpty(mApiId)) {
            AlmezoVolleyClient.with(getContext()).getAddressByID(mApiId, new AlmezoApiHandler<Address>() {
                @Override
                public void onSuccess(int statusCode, Address e) {
                    // The server copy replaces the empty Address from onCreate and becomes the
                    // body sent on save.
                    postAddress = e;
                    if (postAddress.area != null) {
                        // Loads the streets for the stored area, so the street dialog can open
                        // without picking the area again.
                        getStreet(postAddress.area.apiID);
                    }
                    mToggleButton.setChecked(e.isDefault);
                    // The id is cleared from the body; updateAddress receives mApiId as a separate
                    // argument.
                    postAddress.apiID = null;
                    if (postAddress != null) {
                        user.setText(postAddress.receiver);
                        phone.setText(postAddress.telephone);
                        mAreaTv.setText(postAddress.province.name + postAddress.city.name + postAddress.area.name);
                        if (postAddress.street != null) {
                            mStreetTv.setText(postAddress.street.name);
                        } else {
                            // Shown when the stored address has no street. This text is non-empty,
                            // so the street check in save passes.
                            mStreetTv.setText("暂无选择");
                        }
                        mDetailAddress.setText(postAddress.detail);
                    }
                }

                @Override
                public void onFailure(int statusCode, String e) {
                }
            });
        }

    }

    private void showStteetDialog() {
        if (postAddress.area == null) {
            Toast.makeText(getContext(), "请先选择区域", Toast.LENGTH_SHORT).show();
            return;
        }
        // Street names come only from getStreet; an empty list means the fetch has not returned,
        // failed, or returned no streets.
        if (mStreetNameList.size() == 0) {
            Toast.makeText(getContext(), "正在加载数据...", Toast.LENGTH_SHORT).show();
            return;
        }
        final AppCompatDialog dialog = new AppCompatDialog(getActivity());
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_address_street);
        dialog.setCancelable(true);
        Button cancel = dialog.findViewById(R.id.cancel);
        final Button confirm = dialog.findViewById(R.id.confirm);
        final PickerView street_pv = dialog.findViewById(R.id.street_pv);
        street_pv.setData(mStreetNameList, mStreetIDList);
        street_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(int position) {
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.cancel) {
                    dialog.dismiss();
                }
                if (v.getId() == R.id.confirm) {
                    int StreetIndex = street_pv.getCurrentSelected();
                    // Id and name are read at the same picker index from the parallel lists.
                    String id = mStreetIDList.get(StreetIndex);
                    String name = mStreetNameList.get(StreetIndex);
                    // An entry whose id is the literal string "null" clears the street instead of
                    // storing one, but its name is still shown.
                    if (!id.equals("null")) {
                        postAddress.street = new Street();
                        postAddress.street.name = name;
                        postAddress.street.apiID = id;
                    } else {
                        postAddress.street = null;
                    }
                    mStreetTv.setText(name);
                    dialog.dismiss();
                }
            }
        };

        cancel.setOnClickListener(listener);
        confirm.setOnClickListener(listener);
        dialog.show();
    }

    private void showAddressDialog() {
        // Names and the Object province list are filled together in getData, so a non-empty name
        // list means the get at the middle index below has an element.
        if (mProvinceNameList.size() == 0) {
            Toast.makeText(getContext(), "正在加载数据，请稍后...", Toast.LENGTH_SHORT).show();
            return;
        }
        final AppCompatDialog dialog = new AppCompatDialog(getActivity());
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_address_province);
        dialog.setCancelable(true);
        Button cancel = dialog.findViewById(R.id.cancel);
        final Button confirm = dialog.findViewById(R.id.confirm);
        final PickerView province_pv = dialog.findViewById(R.id.province_pv);
        final PickerView city_pv = dialog.findViewById(R.id.city_pv);
        final PickerView area_pv = dialog.findViewById(R.id.area_pv);

        province_pv.setData(mProvinceList, mProvinceNameList, mProvinceIDList, 1);
        province_pv.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(int position) {
                // 选择省份后刷新城市列表
                Province province = (Province) mProvinceList.get(position);
                mCityList.clear();
                mCityList.addAll(province.citys.items);

                mCityNameList.clear();
                mCityIDList.clear();
                for (City c : (ArrayList<City>) (Object) mCityList) {
                    mCityNameList.add(c.name);
                    mCityIDList.add(c.apiID);
                }
                city_pv.setData(mCityList, mCityNameList, mCityIDList, 2);
                // 以中间的城市刷新区域列表
                City city = (City) mCityList.get(mCityList.size() / 2);
                mAreaList.clear();
                mAreaList.addAll(city.areas.items);

                mAreaNameList.clear();
                mAreaIDList.clear();
                for (Area c : mAreaList) {
                    mAreaNameList.add(c.name);
                    mAreaIDList.add(c.apiID);
                }
                area_pv.setData(mAreaNameList, mAreaIDList);
            }
        });
        // The first city and area lists come from the middle province and its middle city; with 34
        // provinces that is index 17.
        Province province = (Province) mProvinceList.get(mProvinceList.size() / 2);
        mCityList.clear();
        mCityList.addAll(province.citys.items);

        mCityNameList.clear();
        mCityIDList.clear();
        for (City c : (ArrayList<City>) (Object) mCityList) {
            mCityNameList.add(c.name);
            mCityIDList.add(c.apiID);
        }
        city_pv.setData(mCityList, mCityNameList, mCityIDList, 2);
        city_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(int position) {

                City city = (City) mCityList.get(position);
                mAreaList.clear();
                mAreaList.addAll(city.areas.items);

                mAreaNameList.clear();
                mAreaIDList.clear();
                for (Area c : mAreaList) {
                    mAreaNameList.add(c.name);
                    mAreaIDList.add(c.apiID);
                }
                area_pv.setData(mAreaNameList, mAreaIDList);
            }
        });

        City city = (City) mCityList.get(mCityList.size() / 2);
        mAreaList.clear();
        mAreaList.addAll(city.areas.items);

        mAreaNameList.clear();
        mAreaIDList.clear();
        for (Area c : mAreaList) {
            mAreaNameList.add(c.name);
            mAreaIDList.add(c.apiID);
        }
        area_pv.setData(mAreaNameList, mAreaIDList);
        area_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(int position) {
                Toast.makeText(getContext(), "" + position, Toast.LENGTH_SHORT);
            }
        });


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.cancel) {
                    dialog.dismiss();
                }
                if (v.getId() == R.id.confirm) {
                    // The indexes are read into the current city and area lists, which the select
                    // listeners keep in step with the data shown in each picker.
                    int provinceIndex = province_pv.getCurrentSelected();
                    int cityIndex = city_pv.getCurrentSelected();
                    int areaIndex = area_pv.getCurrentSelected();
                    // Only apiIDs are set on the new Province, City and Area objects; their names
                    // appear only in mAreaTv.
                    postAddress.province = new Province();
                    postAddress.province.apiID = mProvinceIDList.get(provinceIndex);
                    postAddress.city = new City();
                    postAddress.city.apiID = mCityIDList.get(cityIndex);
                    postAddress.area = new Area();
                    postAddress.area.apiID = mAreaIDList.get(areaIndex);
                    dialog.dismiss();
                    mAreaTv.setText(mProvinceNameList.get(provinceIndex) + mCityNameList.get(cityIndex) + mAreaNameList.get(areaIndex));
                    // The empty street text makes save stop at "请选择街道" until a street is picked
                    // for the new area. The street button stays disabled until a getStreet
                    // callback re-enables it.
                    mStreetTv.setText("");
                    mStreetBtn.setEnabled(false);

                    // Fetches streets for the new area; its callback enables the street button
                    // again.
                    String areaId = mAreaIDList.get(areaIndex);
                    getStreet(areaId);
                }

            }
        };
        cancel.setOnClickListener(listener);
        confirm.setOnClickListener(listener);
        dialog.show();
    }

    /**
     * The street lists are replaced only on a non-null response, but the street button is enabled
     * either way. On failure the lists are emptied and the button is enabled again.
     */
    private void getStreet(String areaId) {
        AlmezoVolleyClient.with(getActivity()).getStreetsByAreaID(areaId, new AlmezoApiHandler<StreetList>() {
            @Override
            public void onSuccess(int statusCode, StreetList e) {
                if (e != null) {
                    mStreetList.clear();
                    mStreetList.addAll(e.items);
                    mStreetIDList.clear();
                    mStreetNameList.clear();
                    for (Street street : mStreetList) {
                        mStreetIDList.add(street.apiID);
                        mStreetNameList.add(street.name);
                    }
                }
                mStreetBtn.setEnabled(true);
            }

            @Override
            public void onFailure(int statusCode, String e) {
                mStreetList.clear();
                mStreetIDList.clear();
                mStreetNameList.clear();
                mStreetBtn.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.area_btn) {
            showAddressDialog();
        }
        if (v.getId() == R.id.street_btn) {
            showStteetDialog();
        }
        // Tapping the name or phone row moves focus to the field in that row.
        if (v.getId() == mUserNameLine.getId()) {
            user.requestFocus();
        }
        if (v.getId() == mPhoneLine.getId()) {
            phone.requestFocus();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the menu that holds action_save.
        inflater.inflate(R.menu.menu_personal_address_save, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // Checks run in form order and stop at the first failure, each showing one toast;
            // nothing is sent until all of them pass.
            if (user.getText().toString().trim().equals("")) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), "请输入收货人", Toast.LENGTH_SHORT).show();
                }
            } else if (phone.getText().toString().trim().equals("") || phone.getText().length() != 11) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
                }
            } else if (mAreaTv.getText().toString().trim().equals("")) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), "请选择区域", Toast.LENGTH_SHORT).show();
                }
            } else if (mStreetTv.getText().toString().trim().equals("")) {
                Toast.makeText(getContext(), "请选择街道", Toast.LENGTH_SHORT).show();
            } else if (mDetailAddress.getText().toString().trim().equals("")) {
                Toast.makeText(getContext(), "请填写详细地址", Toast.LENGTH_SHORT).show();
            } else if (mDetailAddress.getText().toString().trim().length() < 5) {
                Toast.makeText(getContext(), "请填写详细地址并大于5个字", Toast.LENGTH_SHORT).show();
            } else {
                // Receiver, phone and detail are copied untrimmed; the area and street ids were
                // already set by the dialogs or by getData.
                postAddress.receiver = user.getText().toString();
                postAddress.telephone = phone.getText().toString();
                postAddress.detail = mDetailAddress.getText().toString();
                // Only a null id chooses addAddress; any non-null id, even an empty one, goes to
                // updateAddress.
                if (mApiId == null) {
                    AlmezoVolleyClient.with(this).addAddress(postAddress, new AlmezoApiHandler<Address>() {
                        @Override
                        public void onSuccess(int statusCode, Address e) {
                            // The callback can arrive after the fragment has detached; the null
                            // check then skips both storing and navigation.
                            if (getActivity() == null) return;
                            // The address returned by the server is stored through DataStore
                            // before the screen is popped.
                            DataStore.from(getActivity()).StoreAddress(e);
                            getActivity().getSupportFragmentManager().popBackStack();
                        }

                        @Override
                        public void onFailure(int statusCode, String e) {
                            // A failure hint is shown only while the fragment is attached and a
                            // message is present.
                            if (getActivity() != null && e != null) {
                                HttpUtil.showFailureHint(getActivity(), e);
                            }
                        }
                    });
                } else {
                    AlmezoVolleyClient.with(this).updateAddress(mApiId, postAddress, new AlmezoApiHandler<Address>() {
                        @Override
                        public void onSuccess(int statusCode, Address e) {
                            if (getActivity() == null) return;
                            DataStore.from(getActivity()).StoreAddress(e);
                            getActivity().getSupportFragmentManager().popBackStack();
                        }

                        @Override
                        public void onFailure(int statusCode, String e) {
                            if (getActivity() != null && e != null) {
                                HttpUtil.showFailureHint(getActivity(), e);
                            }
                        }
                    });
                }
            }
        }
        // The parent's result is returned whether or not save was handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears focus and hides the keyboard whenever the fragment pauses.
        hideImm();
    }

    private void hideImm() {
        user.clearFocus();
        mAreaTv.clearFocus();
        phone.clearFocus();
        // getActivity is still attached during onPause, so the system service lookup has a
        // context.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Each field's window token is passed with no flags; hiding is asked for once per field.
        imm.hideSoftInputFromWindow(user.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mAreaTv.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(phone.getWindowToken(), 0);
    }


}

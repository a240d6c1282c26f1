/*
 * Builds an in-memory cache of region lists for a province/city/area picker as soon as it is
 * constructed, reading every list through CityUtils queries. The province list is loaded in full,
 * but only the first province's cities and that first city's areas are preloaded. City and area
 * arrays live in SparseArrays keyed by the parent region's id, so any other parent has no entry
 * until a caller puts one in through the exposed arrays. The current province, city and area
 * selection are plain fields that callers set and read; nothing here fills them in.
 */
package com.dratetix.gaixuntong.im.util;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.widget.Button;

import com.dratetix.gaixuntong.im.bean.RegionBean;

import java.util.List;

public class AddressDatas {
    private int addressId;
    private int addressType;
    private Button doneBtn;

    private Context mContext;

    private RegionBean[] mProvinces;
    private RegionBean mProvinceBean;
    private List<RegionBean> provinceBeanDatas;

    // 所有市
    private SparseArray<RegionBean[]> mCityArray = new SparseArray<RegionBean[]>();

    private RegionBean mCityBean;

    // 所有区
    private SparseArray<RegionBean[]> mAreaArray = new SparseArray<RegionBean[]>();
    private RegionBean mAreaBean;

    private CityUtils cityUtils;

    public AddressDatas(Context context) {
        mContext = context;
        initRegion();
    }

    /**
     * 省市区缓存
     */
    private void initRegion() {
        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one, such as the main thread.
        cityUtils = new CityUtils(mContext, new Handler());
        provinceBeanDatas = cityUtils.query(new String[] { "1" });
        int pCount = provinceBeanDatas.size();
        // Copies the query result into an array so getProvinces keeps the query's order.
        mProvinces = new RegionBean[pCount];
        for (int i = 0; i < pCount; i++) {
            mProvinces[i] = provinceBeanDatas.get(i);
            if (mProvinces == null) {
                mProvinces = new RegionBean[] {};
            }

        }
        // 加载第一个省的城市,默认为第一个值
        if (provinceBeanDatas.size() > 0) {
            // Cities are queried with the first province's region id; the cache stays empty when
            // there are no provinces.
            List<RegionBean> cityBeanDatas = cityUtils.query(new String[] { String
                    .valueOf(provinceBeanDatas.get(0).getRegionId()) });
            int cCount = cityBeanDatas.size();
            RegionBean[] mCityDatas = new RegionBean[cCount];
            for (int j = 0; j < cCount; j++) {
                RegionBean cityBean = cityBeanDatas.get(j);
                mCityDatas[j] = cityBean;
                // 第一个城市，再初始化第一个区域的缓存
                if (j == 0) {
                    // Areas are fetched for the first city only (j == 0), so later cities get no
                    // area entry.
                    List<RegionBean> areaBeanDatas = cityUtils.query(new String[] { String
                            .valueOf(cityBean.getRegionId()) });
                    int aCount = areaBeanDatas.size();
                    RegionBean[] mAreaDatas = new RegionBean[aCount];
                    for (int k = 0; k < aCount; k++) {
                        RegionBean regionBean = areaBeanDatas.get(k);
                        mAreaDatas[k] = regionBean;
                    }
                    mAreaArray.put(cityBean.getRegionId(), mAreaDatas);
                }
            }
            // Stored after the loop, so a province with no cities still gets an entry holding an
            // empty array. Afterwards mCityArray has one entry and mAreaArray at most one.
            mCityArray.put(provinceBeanDatas.get(0).getRegionId(), mCityDatas);
        }
    }

    public RegionBean[] getProvinces() {
        return mProvinces;
    }

    /**
     * Selection fields start as null and change only through their setters.
     */
    public RegionBean getProvinceBean() {
        return mProvinceBean;
    }

    public void setProvinceBean(RegionBean mProvinceBean) {
        this.mProvinceBean = mProvinceBean;
    }

    public List<RegionBean> getProvinceBeanDatas() {
        return provinceBeanDatas;
    }

    /**
     * Replaces the list only; mProvinces keeps the array built at construction.
     */
    public void setProvinceBeanDatas(List<RegionBean> provinceBeanDatas) {
        this.provinceBeanDatas = provinceBeanDatas;
    }

    public SparseArray<RegionBean[]> getCityArray() {
        return mCityArray;
    }

    public void setCityArray(SparseArray<RegionBean[]> mCityArray) {
        this.mCityArray = mCityArray;
    }

    public void setCityBean(RegionBean regionBean) {
        this.mCityBean = regionBean;
    }

    public RegionBean getCityBean() {
        return mCityBean;
    }

    public SparseArray<RegionBean[]> getAreaArray() {
        return mAreaArray;
    }

    public void setAreaArray(SparseArray<RegionBean[]> mAreaArray) {
        this.mAreaArray = mAreaArray;
    }

    public void setAreaBean(RegionBean regionBean) {
        this.mAreaBean = regionBean;
    }

    public RegionBean getAreaBean() {
        return mAreaBean;
    }
}

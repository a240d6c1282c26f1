package com.dratetix.gaixuntong.im.util;

import android.content.Context;
import android.os.Handler;

import com.dratetix.gaixuntong.im.bean.RegionBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市区查询 over the region table the app ships in assets/region.txt ("regionId,parentId,name"
 * a line, '#' starts a comment). Region 1 is the country, so query("1") gives the provinces. The
 * table is read once and kept; lookups run on the caller's thread.
 */
public class CityUtils {

	private static final String REGION_FILE = "region.txt";

	/** Rows as {regionId, parentId, regionName}, in file order. */
	private static List<String[]> sRegions;

	/** The table is read at once, so the handler is not needed to hand results back. */
	public CityUtils(Context context, Handler handler) {
		load(context);
	}

	private static synchronized void load(Context context) {
		if (sRegions != null) {
			return;
		}
		List<String[]> rows = new ArrayList<String[]>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(REGION_FILE), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] row = line.split(",", 3);
				if (row.length == 3) {
					rows.add(row);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		sRegions = rows;
	}

	private static RegionBean toBean(String[] row) {
		RegionBean bean = new RegionBean();
		bean.setRegionId(Integer.parseInt(row[0]));
		bean.setRegionName(row[2]);
		return bean;
	}

	/** 下级地区: the regions whose parent is args[0]. */
	public List<RegionBean> query(String[] args) {
		List<RegionBean> list = new ArrayList<RegionBean>();
		for (String[] row : sRegions) {
			if (row[1].equals(args[0])) {
				list.add(toBean(row));
			}
		}
		return list;
	}

	/** 按上级和名称查找: the region under args[0] named args[1], or null. */
	public RegionBean queryRegion(String[] args) {
		for (String[] row : sRegions) {
			if (row[1].equals(args[0]) && row[2].equals(args[1])) {
				return toBean(row);
			}
		}
		return null;
	}

	/** 按编号查找: the region whose id is args[0] (a list of at most one); its children are the areas. */
	public List<RegionBean> queryArea(String[] args) {
		List<RegionBean> list = new ArrayList<RegionBean>();
		for (String[] row : sRegions) {
			if (row[0].equals(args[0])) {
				list.add(toBean(row));
			}
		}
		return list;
	}
}

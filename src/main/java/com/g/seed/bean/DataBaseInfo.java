package com.g.seed.bean;

/** 数据库信息, kept in {@link com.g.seed.SeedContext#dbInfo}. */
public class DataBaseInfo {
}

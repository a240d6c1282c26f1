package com.g.seed.autowired;

/** Extended attributes of an {@link com.g.seed.view.IExtendedAttributeOwner}. */
public class ExtendedAttribute {
}

/*
 * Lets callers read and replace the ExtendedAttribute object attached to an implementing object.
 */
package com.g.seed.view;

import com.g.seed.autowired.ExtendedAttribute;

/**
 * 标识一个对象具有拓展属性。
 */
public interface IExtendedAttributeOwner {
	
	public ExtendedAttribute getExtendedAttribute();
	public void setExtendedAttribute(ExtendedAttribute extendedAttribute);

}

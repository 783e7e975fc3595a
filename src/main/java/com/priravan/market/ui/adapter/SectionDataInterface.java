/*
 * Declares a generic contract whose only member reports an element count.
 */
package com.priravan.market.ui.adapter;

public interface SectionDataInterface<Data> {
	int size();	
}

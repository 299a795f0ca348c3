/*
 * Orders String objects case-insensitively by the sort keys from SortKeyUtils.toSortKey rather
 * than by the raw text; passing non-String objects fails the cast in compare.
 */
package com.galsaza.utils.sort;

import java.util.Comparator;

public class NameComparator implements Comparator
{
    public NameComparator()
    {

    }


	@Override
	public int compare(Object object1, Object object2) {
		return compareNames((String)object1, (String)object2);
	}
	
	
	public int compareNames(String name1,String name2){
		
		return compareNamesIgnoreCase(name1,name2);
	}
	
    public static int compareNamesIgnoreCase(String name1,String name2){
        return SortKeyUtils.toSortKey(name1, "").compareToIgnoreCase(SortKeyUtils.toSortKey(name2, ""));
    }
    
}

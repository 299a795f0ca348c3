/*
 * Serializable list entry holding an id, a title, a cover URL and a selection flag.
 */
package com.galsaza.action.ximalaya;

import java.io.Serializable;

public class XimalayaCard implements Serializable{
	public long id 		 	= 0;
	public String title 	= "";
	public String coverUrl 	= "";
	public boolean selected = false;
}

/*
 * Holds one carousel image's sort position, picture URL and link URL, empty by default.
 */
package com.selnevik.wnz.vo;

/**
 * 轮播图片对象
 */
public class CarouselPicture {
	public int sortno;
	public String picurl;
	public String linkurl;
	
	public CarouselPicture() {
		super();
		this.sortno=0;
		this.picurl="";
		this.linkurl="";
	}
}

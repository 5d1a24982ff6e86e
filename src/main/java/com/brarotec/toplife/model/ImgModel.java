package com.brarotec.toplife.model;

/** A header picture. */
public class ImgModel {
	public String img;
}

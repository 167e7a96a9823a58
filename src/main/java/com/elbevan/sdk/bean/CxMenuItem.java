/*
 * Serializable data holder for one menu entry, filled by config loading and used by the floating
 * and user-center menus. type "1" selects a native page and "2" a web page, with action holding
 * the page name or URL.
 */
package com.elbevan.sdk.bean;

import java.io.Serializable;

/**
 * 菜单项（悬浮窗菜单、用户中心菜单）
 */
public class CxMenuItem implements Serializable {

	/**
	 * Fixed version id keeps serialized items readable while the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 名称 */
	private String name;
	/** 图标 */
	private String image;
	/** 类型："1"原生页面，"2"网页 */
	private String type;
	/** 动作：页面名或网址 */
	private String action;
	/** 模块 */
	private String module;
	/** 用户中心菜单标记 */
	private int flag;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}

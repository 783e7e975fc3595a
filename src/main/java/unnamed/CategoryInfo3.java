package unnamed;

import com.priravan.market.model.AppInfo;

import java.util.List;

public class CategoryInfo3 {

	/** 分类名 */
	private String name;

	/** 分类应用列表 */
	private List<AppInfo> appList;

	/** 当前分类下的子列表 */
	private List<SingleColumnsBanner> subCategories;

	/** 是否已选中当前项目 */
	private boolean selected;

	/** 分类数目 */
	private int count;

	/**
	 * get the {@link #count}
	 * 
	 * @return the count
	 */
	public final int getCount() {
		return this.count;
	}

	/**
	 * get the {@link #name}
	 * 
	 * @return the name
	 */
	public final String getName() {
		return this.name;
	}

	public CategoryInfo3() {
		super();
	}

	public CategoryInfo3(String name) {
		super();
		this.name = name;
	}

	public CategoryInfo3(String name, boolean selected) {
		super();
		this.name = name;
		this.selected = selected;
	}

	/**
	 * set the {@link #count}
	 * 
	 * @param count
	 *            the count to set
	 */
	public final void setCount(int count) {
		this.count = count;
	}

	/**
	 * get the {@link #selected}
	 * 
	 * @return the selected
	 */
	public final boolean isSelected() {
		return this.selected;
	}

	/**
	 * get the {@link #appList}
	 * 
	 * @return the appList
	 */
	public final List<AppInfo> getAppList() {
		return this.appList;
	}

	/**
	 * set the {@link #appList}
	 * 
	 * @param appList
	 *            the appList to set
	 */
	public final void setAppList(List<AppInfo> appList) {
		this.appList = appList;
	}

	/**
	 * get the {@link #subCategories}
	 * 
	 * @return the subCategories
	 */
	public final List<SingleColumnsBanner> getSubCategories() {
		return this.subCategories;
	}

	/**
	 * set the {@link #subCategories}
	 * 
	 * @param subCategories
	 *            the subCategories to set
	 */
	public final void setSubCategories(List<SingleColumnsBanner> subCategories) {
		this.subCategories = subCategories;
	}
}

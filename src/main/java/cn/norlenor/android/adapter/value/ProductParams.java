/*
 * Read-only value for one product-parameter row: a name, optional content, and two flags marking a
 * title row and a row that takes a whole line alone. There are no setters, and the three-argument
 * constructor leaves content null.
 */
package cn.norlenor.android.adapter.value;

public class ProductParams {
	private boolean isTitle;//是否标题
	private String name;
	private String content;
	private boolean singleLine;
	/**
	 * 
	 * @param isTitle 标题
	 * @param singleLine 单独占据一行
	 */
	public ProductParams(boolean isTitle,String name,boolean singleLine)
	{
		this.isTitle=isTitle;
		this.name=name;
		this.singleLine=singleLine;
	}
	/**
	 * 
	 * @param isTitle 标题
	 * @param singleLine 单独占据一行
	 */
	public ProductParams(boolean isTitle,String name,String content,boolean singleLine)
	{
		this.isTitle=isTitle;
		this.name=name;
		this.content=content;
		this.singleLine=singleLine;
	}
	public String getContent() {
		return content;
	}
	public boolean isTitle() {
		return isTitle;
	}
	public String getName() {
		return name;
	}
	public boolean isSingleLine() {
		return singleLine;
	}
}

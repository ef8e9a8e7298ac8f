/*
 * Searches and logs a category tree of CategoryVO nodes held in categoryList, up to three levels
 * deep. getDidByPdcType walks each top category's children. A child that has its own children is
 * searched one level further, while a child without them is compared itself. Labels are therefore
 * matched on childless second-level nodes and on every third-level node, never on top categories.
 * debugCategoryData logs every node of a given list at all three levels.
 */
package cn.norlenor.android.util;

import android.util.Log;

import cn.norlenor.android.vo.CategoryVO;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 商品分类工具类
 */
public class GoodCategoryTools {
	private static final String TAG = "GoodCategoryTools";

	public LinkedList<CategoryVO> categoryList;

	/**
	 * 取得商品分类
	 * 
	 * @return
	 */
	public LinkedList<CategoryVO> getCategoryList() {
		return categoryList;
	}

	/**
	 * 设置商品分类
	 * 
	 * @param oCategoryList
	 */
	private void setCategoryList(LinkedList<CategoryVO> oCategoryList) {
		categoryList = oCategoryList;
	}

	/**
	 * 根据Pdc(产品类型)取得 Did 值
	 * 
	 * @param oType
	 *            : Pdc
	 * @return Did
	 */
	public int getDidByPdcType(String oType) {
		// Stays 0 when no label matches, so an unknown or null type yields 0.
		int iDid = 0;

		// 遍历所有商品分类
		for (Iterator<CategoryVO> iterator = categoryList.iterator(); iterator.hasNext();) {
			CategoryVO oCategoryVO_Main = iterator.next();
			LinkedList<CategoryVO> oCategorySub = oCategoryVO_Main
					.getSubCategory();
			
			// 遍历二级目录
			for (Iterator<CategoryVO> iterator2 = oCategorySub.iterator(); iterator2
					.hasNext();) {
				CategoryVO oCategoryVO_Sub = iterator2.next();
				// 有三级目录，则遍历三级目录
				if (oCategoryVO_Sub.getSubCategory().size() > 0) {
					LinkedList<CategoryVO> oCategorySubSub = oCategoryVO_Sub
							.getSubCategory();
					for (Iterator<CategoryVO> iteratorSubSub = oCategorySubSub
							.iterator(); iteratorSubSub.hasNext();) {
						CategoryVO oCategoryVO_SubSub = iteratorSubSub
								.next();
						// Exact, case-sensitive match where the first hit in tree order wins.
						// Example: with Phone > Apple > {iPhone} and Phone > Tablet having no
						// children, "iPhone" and "Tablet" return their Dids, while "Apple" returns
						// 0.
						if (oCategoryVO_SubSub.getLabel().equals(oType)) {
							iDid = oCategoryVO_SubSub.getDid();
							return iDid;
						}
					}
				} else {
					// 一级下只有两级目录，直接判定
					if (oCategoryVO_Sub.getLabel().equals(oType)) {
						iDid = oCategoryVO_Sub.getDid();
						return iDid;
					}
				}
			}
		}
		return iDid;
	}

	/**
	 * Logs the list passed in rather than categoryList, with [sub] and [sub][sub] prefixes marking
	 * depth; levels below the third are not visited.
	 */
	public void debugCategoryData(LinkedList<CategoryVO> oCategoryList) {
		for (Iterator<CategoryVO> iterator = oCategoryList.iterator(); iterator
				.hasNext();) {
			CategoryVO oCategoryVO_Main = iterator.next();
			Log.e(TAG, oCategoryVO_Main.debug());
			LinkedList<CategoryVO> oCategorySub = oCategoryVO_Main
					.getSubCategory();
			for (Iterator<CategoryVO> iterator2 = oCategorySub.iterator(); iterator2
					.hasNext();) {
				CategoryVO oCategoryVO_Sub = iterator2.next();
				Log.e(TAG, "[sub] " + oCategoryVO_Sub.debug());

				LinkedList<CategoryVO> oCategorySubSub = oCategoryVO_Sub
						.getSubCategory();
				for (Iterator<CategoryVO> iterator3 = oCategorySubSub.iterator(); iterator3
						.hasNext();) {
					CategoryVO oCategoryVO_SubSub = iterator3
							.next();
					Log.e(TAG, "[sub][sub] " + oCategoryVO_SubSub.debug());
				}
			}
		}
	}

}

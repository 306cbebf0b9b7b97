/*
 * Holds static lookup data: district names and three maps, one each for company, product and
 * related-database categories, from a category name to its column labels, where an empty label
 * marks an unused column. The maps start empty and init fills them. Each *Type method calls init
 * and returns that map's keys, while checkItem reads the maps without calling init, so a *Type
 * method must run before it.
 */
package config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Global {
	// 行政区
	public static String[] region = new String[] { "全部", "长宁区", "普陀区", "嘉定区", "奉贤区", "黄浦区", "徐汇区", "杨浦区", "青浦区",
			"金山区", "静安区", "闸北区", "崇明县", "闵行区", "浦东新区", "虹口区", "宝山区", "松江区" };
	// 行政许可类别
	public static HashMap<String, String[]> company = new HashMap<String, String[]>();
	public static HashMap<String, String[]> product = new HashMap<String, String[]>();
	public static HashMap<String, String[]> relateddb = new HashMap<String, String[]>();
	
	private static void init() {
		// Filling only an empty map lets every getter call init again and again without adding the
		// entries twice.
		if (company.size() == 0) {
			company.put("药品包装材料生产企业", new String[] { "企业名称", "所属区县", "", "", "", "" });
			company.put("药品经营企业", new String[] { "企业名称", "所属区县", "经营方式", "药品经营许可证号", "", "" });
			company.put("药品生产企业", new String[] { "企业名称", "所属区县", "", "生产许可证号", "", "" });
			company.put("医疗器械经营企业", new String[] { "企业名称", "区县", "", "医疗器械经营许可证号", "", "" });
			company.put("医疗器械生产企业", new String[] { "企业名称", "所属区县", "", "生产许可证号", "", "" });
			company.put("医院制剂配制机构", new String[] { "医院制剂机构名称", "", "", "", "范围", "许可证有效期" });
		}
		
		if (product.size() == 0) {
			product.put("药用辅料", new String[] { "产品名称", "批准文号", "生产企业", "", "", "", "" });
			product.put("医院制剂配制产品", new String[] { "产品名称", "产品注册证号", "生产企业", "剂型", "", "", "" });
			product.put("医疗器械", new String[] { "产品名称", "注册证号", "生产厂家", "", "注册分类", "专业分类", "" });
			product.put("药品包装材料", new String[] { "药包材产品名称", "产品注册文号", "企业名称", "", "", "", "管理类别" });
		}
		
		if (relateddb.size() == 0) {
			relateddb.put("获GMP认证证书企业", new String[] { "证书编号", "企业名称", "地址", "认证范围" });
			relateddb.put("获GSP认证证书企业", new String[] { "证书编号", "企业名称", "企业地址", "" });
		}
	}
	
	public static String[] companyType() {
		init();
		// Keys come out in HashMap iteration order, not the order they were put in, so the
		// position of a type in the returned array is not fixed by the code above.
		String[] typeList = new String[company.size()];
		int i = 0;
		Iterator<?> iterator = company.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
			String key = (String) entry.getKey();
			typeList[i] = key;
			i++;
		}
		
		return typeList;
	}
	
	public static String[] productType() {
		init();
		String[] typeList = new String[product.size()];
		int i = 0;
		Iterator<?> iterator = product.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
			String key = (String) entry.getKey();
			typeList[i] = key;
			i++;
		}
		
		return typeList;
	}
	
	public static String[] relateddbType() {
		init();
		String[] typeList = new String[relateddb.size()];
		int i = 0;
		Iterator<?> iterator = relateddb.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
			String key = (String) entry.getKey();
			typeList[i] = key;
			i++;
		}
		
		return typeList;
	}
	
	/**
	 * Returns true when the label at index is empty. For example, category 1 with type "药品生产企业"
	 * gives "" and true at index 2, and gives its licence label and false at index 3. A category
	 * outside 1 to 3 returns false, while an unknown type or an index past the array's end throws.
	 */
	public static Boolean checkItem(int category, String type, int index) {
		HashMap<String, String[]> item;
		switch (category) {
		case 1:
			item = company;
			break;
		case 2:
			item = product;
			break;
		case 3:
			item = relateddb;
			break;
		default:
			return false;
		}
		return item.get(type)[index].equals("");
	}
}

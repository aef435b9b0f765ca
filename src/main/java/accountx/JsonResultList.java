/*
 * Gathers JsonResult2 items into a list created on first use and serializes them as a JSON array
 * string. A list that never had items gives "[]", and hasItems checks without creating the list.
 */
package accountx;

import java.util.ArrayList;

import org.json.JSONArray;

public class JsonResultList<T extends JsonResult2> implements JsonSerializable 
{
	private ArrayList<T> items;
	
	public JsonResultList(){
		items = null; 
	}
	
	private void ensureItems(){
		if(items == null) items = new ArrayList<T>();
	}

	public void add(T item){
		ensureItems();
		items.add(item);
	}
	
	@Override
	public String getBody() {
		ensureItems();
		JSONArray jsonArray = new JSONArray();
		for(T item : items){
			jsonArray.put(item.toJson());
		}
		return jsonArray.toString();
	}
	
	public boolean hasItems(){
		return items != null && items.size()>0;
	}
}

/*
 * Parses a comma-separated list of item entries into a map from item code to an integer count and
 * answers ownership queries from that map. An entry's key is the text before its first '=' and its
 * count is the third '='-separated part. Each entry therefore needs at least two '=' signs, or the
 * constructor throws. An empty first entry, or one containing ERR, leaves the inventory empty.
 */
package syronor.sample.pac.inapp;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class Inventory {
  private Map items = new HashMap();
  
  public Inventory(String purchasedItems) {
	String[] tempItems = purchasedItems.split(",");
	Log.i("SyronorInventory", "foo.length: " + Integer.toString(tempItems.length));
	Log.i("SyronorInventory", "items[0].equals: "+tempItems[0]);
	if(tempItems.length > 0) {
		if( !tempItems[0].equals("") && !tempItems[0].contains("ERR")) {
			for ( String temp : tempItems) {
				String[] tempFoo = temp.split("=");
				if(tempFoo.length > 0) {
					if( !tempFoo[0].equals("") ) {
						items.put(tempFoo[0], Integer.parseInt(tempFoo[2]));
					}
				}
			}
		}
	}
	
	Log.i("SyronorInventory", "mInventory: " + items.toString());
  }
  
  public boolean isEmpty() {
    return this.items.size() == 0;
  }
  
  public boolean containsItem(String itemCode) {
    return this.items.containsKey(itemCode);
  }
  
  public boolean isOwned(String itemCode) {
    // Unboxing throws if the code is absent, so call containsItem first.
    return (Integer) this.items.get(itemCode) != 0;
  }
  
  public String[] getOwnedItems() {
    ArrayList ownedItems = new ArrayList();
    Iterator allPairs=this.items.entrySet().iterator();
    while (allPairs.hasNext()) {	
      Map.Entry entry = (Map.Entry)allPairs.next();
      Integer itemCount = (Integer)entry.getValue();
      if (itemCount != 0) {
        ownedItems.add((String)entry.getKey());
      }
    }
    return (String[]) ownedItems.toArray(new String[0]);
  }
}

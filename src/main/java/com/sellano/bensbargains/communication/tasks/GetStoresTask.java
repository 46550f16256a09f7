/*
 * Downloads all stores only when preferences report none stored or a refresh is requested;
 * otherwise it returns an empty list without any network call. A fetched list replaces the locally
 * saved Store rows.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.parsers.CategoriesAndStoresParser;
import com.sellano.bensbargains.communication.parsers.ResponseExtractor;
import com.sellano.bensbargains.domain.Store;
import com.sellano.bensbargains.utils.AppSharePreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit.client.Response;

public class GetStoresTask extends BaseApiAsyncTask<Void, Void, List<Store>> {

	
	public static int ID = GetStoresTask.class.getName().hashCode();

	private boolean doRefreshTable;
	
	public GetStoresTask(LoadingListener loadingListener, boolean doRefresh) {
		super(loadingListener, ID);
		this.doRefreshTable = doRefresh;
	}
	
	@Override
	protected List<Store> doInBackground(Void... params) {
		List<Store> stores = new ArrayList<Store>();
		try {
			
			if(AppSharePreferences.getInstance().isStoreEmpty() || doRefreshTable){
				 Response response = service.getAllStores();
			     stores = CategoriesAndStoresParser.parseStoresFromJson(
							new JSONObject(ResponseExtractor.getStringBody(response)).getJSONArray("data"));
				 // An empty download leaves the existing rows untouched. A non-empty one deletes
				 // every Store row and then saves the new list with saveInTx.
				 if(!stores.isEmpty()){
						Store.deleteAll(Store.class);
						Store.saveInTx(stores);
				 }
			}
			
		} catch (Exception e) {
			exception = e;
		}
		return stores;
	}
	


}

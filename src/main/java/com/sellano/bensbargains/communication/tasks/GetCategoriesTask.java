/*
 * Fetches categories through getCategories and builds the list with parseCategoriesToBase, rather
 * than the getAllCategories and parseCategories pair.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.parsers.CategoriesAndStoresParser;
import com.sellano.bensbargains.domain.Category;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class GetCategoriesTask extends BaseApiAsyncTask<Void, Void, List<Category>> {

	
	
		public static final int ID = GetCategoriesTask.class.getName().hashCode();
		
		public GetCategoriesTask(LoadingListener loadingListener) {
			super(loadingListener, ID);
		}

		@Override
		protected void onPreExecute() {
			loadingListener.loadStart();
		}
		

		@Override
		protected List<Category> doInBackground(Void... params) {
			try {
				return CategoriesAndStoresParser.parseCategoriesToBase(service.getCategories());
			} catch (RuntimeException e) {
				exception = e;
			} catch (JSONException e) {
				exception = e;
			}
			// The empty list is returned only after a caught RuntimeException or JSONException;
			// the base class then calls loadError, not loadFinish.
			return Collections.emptyList();
		}
		

}

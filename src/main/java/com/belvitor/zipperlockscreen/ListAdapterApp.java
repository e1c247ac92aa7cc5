/*
 * Fills list rows from a JSON array of app records. Each row shows the app's name and package, an
 * icon fetched through Universal Image Loader, and a button that opens the store listing for that
 * package. Rows are recycled through a ViewHolder kept in the view's tag, so the child views are
 * looked up only when a row is first inflated. The button reads "Rate Us" when the row's package
 * equals this app's own package name, and "Install" otherwise.
 */
package com.belvitor.zipperlockscreen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over a JSON array of apps. Each element is read for app_name, p_name and icon_url. A
 * failed read prints a stack trace, and a missing name or package leaves that text empty.
 */
public class ListAdapterApp extends BaseAdapter {
	private LayoutInflater l_Inflater;
	JSONArray apps;
	/**
	 * Holds the element for the row that getView is binding now; each getView call overwrites it.
	 */
	JSONObject app = null;
	Context context;

	ImageLoader imageLoader = ImageLoader.getInstance();

	public ListAdapterApp(Context context, JSONArray results) {
		apps = results;
		l_Inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public int getCount() {
		return apps.length();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// holder is stored in the tag for later reuse.
		if (convertView == null) {
			convertView = l_Inflater.inflate(R.layout.list_ad_items, null);
			holder = new ViewHolder();
			holder.txt_Name = convertView
					.findViewById(R.id.txtAdAppTitle);
			holder.txt_pcge =convertView.findViewById(R.id.txtAdAppPackage);
			holder.imageV = convertView
					.findViewById(R.id.imgAdAppLogo);
			holder.btnInstall = convertView
					.findViewById(R.id.btnAdAppInstall);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			app = apps.getJSONObject(position);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		try {

			holder.txt_Name.setText(app.getString("app_name"));
		} catch (JSONException e1) {
			e1.printStackTrace();
			holder.txt_Name.setText("");
		}
		
		try {

			holder.txt_pcge.setText(app.getString("p_name"));
		} catch (JSONException e1) {
			e1.printStackTrace();
			holder.txt_pcge.setText("");
		}
		

		String image_url = null;
		try {
			image_url = app.getString("icon_url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The package is read back from the TextView rather than from the JSON, so a failed p_name
		// read gives "". That empty text then drives both the button label and the listing URL. It
		// is final so the click listener can capture it.
		final String pcge=holder.txt_pcge.getText().toString();
		if(pcge.equals(context.getPackageName())){
			holder.btnInstall.setText("Rate Us");
		}else{
			holder.btnInstall.setText("Install");
		}
		
		
		holder.btnInstall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// For example, the package "com.example.app" gives the details URL ending in
				// "id=com.example.app".
				String url = "https://play.google.com/store/apps/details?id="+pcge;
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				context.startActivity(i);
			}
		});

		// A failed icon_url read leaves image_url null, and that null is passed to the loader as
		// it is.
		imageLoader.displayImage(image_url, holder.imageV);

		return convertView;
	}

	class ViewHolder {
		TextView txt_Name,txt_pcge;
		ImageView imageV;
		Button btnInstall;
	}

}

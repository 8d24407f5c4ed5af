/*
 * Builds the output-location settings screen as a list of single-choice rows read from a string
 * array, each with a radio icon. Each row is a map whose "text", "check" and "ispress" values
 * decide how the adapter draws it. The adapter holds the same list object as pathList, so changes
 * made through getItemMap also show in pathList. onCreate must call initView before initPathList,
 * because initPathList uses listView. A click saves the chosen index in VideoEditorPrefs and
 * passes it to PathConfig, and on start the saved index is read back to mark the checked row.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.config.PathConfig;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingPathActivity extends BaseActivity
{
	private Context context;
	private List<HashMap<String, String>> pathList=new ArrayList<HashMap<String, String>>();
	private ListView listView;
	/**
	 * Last row index the user picked; only the click handler writes it, just before saving it.
	 */
	private int selectedIndex;
	PathAdapter adapter;
	private Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_path_activity);
        context=this;
        initView();
        initPathList();
    }

    /*
     * 初始化View
     */
    public void initView()
    {
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        listView = (ListView)findViewById(R.id.st_path_listview);
    }
    public void onBackPressed() {
        finish();
    }
    /**
     * The toolbar's up arrow arrives as android.R.id.home and closes the screen the same way as
     * the back key.
     */
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public void initPathList(){
    	String[] strPathList=context.getResources().getStringArray(R.array.set_path_list);
    	int len = strPathList.length;
    	
    	// Without external storage only the first array entry becomes a row, so the later entries
    	// are never shown.
    	if(!VideoEditorApplication.hasExternalStorage()){
    		len = 1;
    	}
    	
    	pathList.clear();
    	for(int i=0;i<len;i++){
    		HashMap<String, String> hashMap=new HashMap<String, String>();
    		hashMap.put("text", String.valueOf(strPathList[i]));
    		// Empty strings instead of null keep the equals calls in getView and the click handler
    		// from failing; only "true" draws a checked icon and only "false" disables a row.
    		hashMap.put("check", "");
    		hashMap.put("ispress", "");
    		pathList.add(hashMap);
    	}
    	
    	adapter = new PathAdapter(context);
    	adapter.setItems(pathList);
    	listView.setAdapter(adapter);
    	
    	
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
	            	for(int i=0;i<pathList.size();i++){
	            		HashMap<String, String> map =  (HashMap<String, String>) adapter.getItemMap(i);
	            		if(position==i){
		            		// A click on a disabled row ("ispress" is "false") returns before
		            		// anything is saved or the list is redrawn.
		            		if(map.get("ispress").equals("false")){	            			
		            			return;
		            		}
		                	map.put("check", "true");
		                	selectedIndex = position;
		            	}
		            	else{
		            		map.put("check", "false"); 
		            	}
	            	}
	            	
                	adapter.notifyDataSetChanged();
                	
                	VideoEditorPrefs.setOutputPathType(context, selectedIndex);
                	
                	
                	// PathConfig counts storage from 1 while rows count from 0, so picking the
                	// second row saves 1 to prefs and passes 2 here.
                	PathConfig.setStorage(selectedIndex + 1);

	            }  
	    });            	

    	int n = VideoEditorPrefs.getOutputPathType(context, 0);
    	// A saved index that no longer fits the list falls back to the first row; for example, a
    	// saved 1 with only one row shown becomes 0.
    	if(n < 0 || n >= pathList.size()){
    		n = 0;
    	}
    	
    	HashMap<String, String> map =  (HashMap<String, String>) adapter.getItemMap(n);
		
    	map.put("check", "true");

    	// With no external storage the first row is checked whatever was saved, and the second
    	// row, if present, is greyed out and unchecked.
    	if(!VideoEditorApplication.hasExternalStorage()){
    		if(pathList.size() > 1){
    			map =  (HashMap<String, String>) adapter.getItemMap(1);
    			map.put("ispress", "false");
    			map.put("check", ""); 
    		}
    		
    		map =  (HashMap<String, String>) adapter.getItemMap(0);
    		map.put("check", "true");
    		
    	}
    	
    	adapter.notifyDataSetChanged();
    }
    
    
    public class PathAdapter extends BaseAdapter{

    	private final Context context;
    	private List<HashMap<String, String>> items;

    	public PathAdapter(Context context) {
    		super();
    		this.context = context;
    	}

    	public int getCount() {
    		return items.size();
    	}

    	public Object getItem(int position) {
    		return getItemMap(position);
    	}

    	public Map<String, String> getItemMap(int position) {
    		return items.get(position);
    	}

    	public long getItemId(int position) {
    		return position;
    	}

    	public void setItems(List<HashMap<String, String>> items) {
    		this.items = items;

    		notifyDataSetChanged();
    	}

    	public View getView(int position, View convertView, ViewGroup parent) {
    		// A fresh row view is inflated on every call, and convertView is not reused.
    		View view = LayoutInflater.from(context).inflate(R.layout.setting_editor_item, null);
    		TextView tx_st_item=((TextView) view.findViewById(R.id.tx_st_item));
    		ImageView img_item = ((ImageView) view.findViewById(R.id.img_st_item));	    		
    		Map<String, String> item = getItemMap(position);
    		tx_st_item.setText(item.get("text"));

    		
    		img_item.setVisibility(View.VISIBLE);
    		if(item.get("check").equals("true")){
    			img_item.setImageResource(R.drawable.radio_enable);
    		}else{
    			img_item.setImageResource(R.drawable.radio_disable);
    		}
    		
    		// A disabled row gets grey text and hides its radio icon, overriding the icon chosen
    		// above.
    		if(item.get("ispress").equals("false")){
    			
    			tx_st_item.setTextColor(0xff888888);
    			img_item.setVisibility(View.GONE);
    		}	    		
    		

    		return view;
    	}
    }

}

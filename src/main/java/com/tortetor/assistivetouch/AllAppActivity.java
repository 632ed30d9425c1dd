/*
 * Lists every launcher activity on the device in a four-column grid and acts on a tap according to
 * the "all_app_type" extra. Type 1 sends the tapped app to the bound service as a favourite for
 * the "pos" slot and closes the screen; type 2 launches the app. Loading runs in LoadAppsTask off
 * the main thread. The task collects items in its own list and copies them into the adapter's list
 * only in onPostExecute, where it also inserts one marker item with state 1. The span lookup gives
 * view type 1 a full row.
 */
package com.tortetor.assistivetouch;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortetor.util.AppUtils;

import app.action.AppItem;
import app.panel.AppGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class AllAppActivity extends ServiceBindingActivity 
{

    private AppGridAdapter adapter;
    private ArrayList<AppItem> apps;
    private RecyclerView appGrid;
    /**
     * Defaults to 1 when the extra is missing, so a start without the extra behaves as favourite
     * picking.
     */
    private int appType = 1;
    public boolean selectionMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        AppUtils.log("Allapp .oncreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_app_layout);
        if (getIntent() != null)
             appType = getIntent().getIntExtra("all_app_type", 1);
        // Only type 1 binds the service, because only that mode calls setFavorite.
        if(appType == 1)
		{
			bindRemoteService();
		}
		if(getSupportActionBar() != null)
		{
			getSupportActionBar().hide();
		}
        apps = new ArrayList<AppItem>();
        appGrid = findViewById(R.id.app_app_gv_icon);
        adapter = new AppGridAdapter(this, apps,
                new AppGridAdapter.OnAppClickListener() 
				{
					
					@Override
					public void onAppClick(AppItem appInfo)
					{
						if(appType == 1)
						{  
                            IRemoteService rs = remoteService;
                           
                            if(rs != null)
    						{
    							try 
    							{
    								// Sends the title, the description (the package name set by
    								// the loader) and the slot from the "pos" extra, which is 0 if
    								// absent; a RemoteException is dropped.
    								rs.setFavorite(appInfo.getTitle(), appInfo.getDescription(), getIntent().getIntExtra("pos", 0));
    							}
    							catch (RemoteException e)
    							{
    							}
    						}
                            // Finishes whether or not the favourite reached the service.
                            finish();
                           
                            
						}
						else if (appType == 2) 
						{
							String pkgName = appInfo.getDescription();
							
							// This is null when the package has no launchable activity, and the
							// tap then does nothing.
							Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pkgName);
							
							if (launchIntent != null)
							{
								// NEW_TASK starts the target app in its own task instead of on top
								// of this picker.
								launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
								startActivity(launchIntent);
								
							}
						}
						
					}
				});
        GridLayoutManager lm = new GridLayoutManager(this, 4);//4 columns
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() 
        {
            @Override
            public int getSpanSize(int position) 
            {
                // items of view type 1 take the whole row
                int spanCount =  (adapter.getItemViewType(position) == 1) ? 4:1;
                return spanCount;
            }
        });

        appGrid.setLayoutManager(lm);

        appGrid.setAdapter(adapter);

        new LoadAppsTask().execute();

    }
    


    
	@Override
	protected void onDestroy() 
	{	
		AppUtils.log("AllAppActivity.onDestroy");
		super.onDestroy();
	

	}
    @Override
    protected void onResume()
    {
        super.onResume();
       
    }

    /**
     * Task load allapp
     */
    class LoadAppsTask extends AsyncTask<Void, Void, Void> 
	{
        ArrayList<AppItem> appInfos = new ArrayList<>();

        /*
         * Load all apps
         */
        protected Void loadInstalledApps(Void... params) 
		{
            PackageManager packageManager = getApplicationContext().getPackageManager();
            List<ApplicationInfo> packages = new ArrayList<>();
            Intent startupIntent = new Intent(Intent.ACTION_MAIN, null);
            startupIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Matching MAIN plus LAUNCHER returns one entry per launcher activity, so a package
            // with two such activities yields two items with the same description.
            List<ResolveInfo> list = getApplicationContext().getPackageManager().queryIntentActivities(startupIntent, 0);
            for (ResolveInfo info : list)
			{
                AppItem app = new AppItem();
                app.setTitle(info.loadLabel(packageManager).toString());
                app.setIcon( info.loadIcon(packageManager));
                app.setDescription(info.activityInfo.packageName);
                appInfos.add(app);
                // Runs refreshProgress on the main thread once per app; the items themselves reach
                // the adapter's list only in onPostExecute.
                publishProgress();

            }
            return null;
        }

        /*
         * Finish load apps
         */
        protected void finishLoad(Void result)
		{
            super.onPostExecute(result);
		}

        /*
         * Update progress
         */
        protected void refreshProgress(Void... values)
		{
            super.onProgressUpdate(values);
			adapter.notifyDataSetChanged();
		}

        @Override
        protected Void doInBackground(Void... params) 
		{
            loadInstalledApps(params);
            return null;
        }

        @Override
        protected void onPreExecute() 
		{
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result)
		{
		
            finishLoad(result);

            AppItem app = new AppItem();
            app.state = 1;
            // The marker goes at index 16, after four full rows of four. With 20 apps it becomes
            // the 17th entry; with 10 apps it is appended at index 10. With exactly 16 apps both
            // branches give index 16.
            if (appInfos.size() > 16) 
			{
                appInfos.add(16, app);
            }
			else
			{
                appInfos.add(app);
				
			}

            // Clearing and refilling keeps the same list instance the adapter was built with,
            // instead of assigning a new list.
            apps.clear();
            apps.addAll(appInfos);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(Void... values)
		{
            refreshProgress(values);
        }




    }
}

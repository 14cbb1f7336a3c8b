/*
 * Draws clustered vehicle markers: a single item shows its icon drawable, and two or more items
 * show a coloured badge with the count. Bitmaps come through loadBitmapImage, which shares a
 * soft-reference cache on GeoApplication.instance. Each time this manager's clusters change,
 * cluster() also runs on up to three extra managers, so their markers are recomputed at the same
 * moment. OutOfMemoryError while drawing is caught, and the marker keeps what the superclass
 * already set.
 */
package com.ixlavik.geotab.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.ixlavik.geotab.GeoApplication;
import com.ixlavik.geotab.R;
import com.ixlavik.geotab.constants.DataConsts;
import com.ixlavik.geotab.util.BitmapUtils;

import java.lang.ref.SoftReference;
import java.util.Set;

public class VehicleRenderer extends DefaultClusterRenderer<VehicleItem> {

	/**
	 * Two generators are needed because each holds one content view: this one draws a plain
	 * ImageView, and the cluster one draws the inflated multi_profile layout.
	 */
	private final IconGenerator mIconGenerator;
	private final IconGenerator mClusterIconGenerator;
	private final ImageView mImageView;
	private final ImageView mClusterImageView;

	private final TextView mClusterTextView;
	private final int mDimension;
	/**
	 * clusterManager feeds this renderer. The extra managers may be null and are touched only in
	 * onClustersChanged.
	 */
	ClusterManager<VehicleItem> clusterManager;
	ClusterManager<VehicleItem> extraClusterManager1;
	ClusterManager<VehicleItem> extraClusterManager2;
	ClusterManager<VehicleItem> extraClusterManager3;
	GoogleMap map;

	private final Context context;

	public VehicleRenderer(Context context, GoogleMap map, ClusterManager<VehicleItem> clusterManager) {
		this(context, map, clusterManager, null, null, null);
	}

	public VehicleRenderer(Context context, GoogleMap map,
			ClusterManager<VehicleItem> clusterManager,
			ClusterManager<VehicleItem> extraClusterManager1,
			ClusterManager<VehicleItem> extraClusterManager2,
			ClusterManager<VehicleItem> extraClusterManager3) {

		super(context, map, clusterManager);
		this.clusterManager = clusterManager;
		this.extraClusterManager1 = extraClusterManager1;
		this.extraClusterManager2 = extraClusterManager2;
		this.extraClusterManager3 = extraClusterManager3;
		this.map = map;
		this.context = context;

		mClusterIconGenerator = new IconGenerator(context);
		mIconGenerator = new IconGenerator(context);
		// With null backgrounds, the generated bitmap is only the content view, with no default
		// bubble frame around it.
		mClusterIconGenerator.setBackground(null);
		mIconGenerator.setBackground(null);

		// Inflated without a parent. Its image and text views are updated for each cluster before
		// makeIcon snapshots the layout.
		View multiProfile = LayoutInflater.from(context).inflate(R.layout.multi_profile, null);
		mClusterIconGenerator.setContentView(multiProfile);
		mClusterImageView = multiProfile.findViewById(R.id.image);
		mClusterTextView = multiProfile.findViewById(R.id.text);

		mImageView = new ImageView(context);
		mDimension = (int) context.getResources().getDimension(R.dimen.custom_profile_image);
		mIconGenerator.setContentView(mImageView);

	}

	@Override
	protected boolean shouldRenderAsCluster(Cluster<VehicleItem> cluster) {
		// Two vehicles already form a badge, and a lone item is drawn with its own icon.
		return cluster.getSize() > 1;
	}

	@Override
	protected void onBeforeClusterItemRendered(VehicleItem item,
			MarkerOptions markerOptions) {
		// super runs first, so if the bitmap cannot be built, the marker keeps the options super
		// set.
		super.onBeforeClusterItemRendered(item, markerOptions);
		try{
			Bitmap bitmap = loadBitmapImage(item.mIcon);
			// mImageView and mIconGenerator are reused for every item; makeIcon copies the current
			// view into a new bitmap before the next item changes it.
			mImageView.setImageBitmap(bitmap);
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon())).title(item.mVehicleName);
		}catch(OutOfMemoryError e){
			// Requests a collection and gives up on this marker's custom icon.
			System.gc();
			Log.d("test", "onBeforeClusterItemRendered  out of memory");
		}
	}

	@Override
	protected void onBeforeClusterRendered(Cluster<VehicleItem> cluster,
			MarkerOptions markerOptions) {
		super.onBeforeClusterRendered(cluster, markerOptions);
		try{
			// the cluster background colour follows the type of its first item
			Bitmap bitmap; 
			// Only the first item's type is checked, so a cluster that mixes RUNNING and THREE_DAY
			// items takes whichever the iterator yields first. A type matching none of the three
			// constants gets bg_fleet_number.
			if (cluster.getItems().iterator().next().mType == DataConsts.RUNNING) {
				bitmap = loadBitmapImage(R.drawable.bg_fleet_number_green);
			} else if (cluster.getItems().iterator().next().mType == DataConsts.TWO_DAY){
				bitmap = loadBitmapImage(R.drawable.bg_fleet_number_orange);
			} else if (cluster.getItems().iterator().next().mType == DataConsts.THREE_DAY) {
				bitmap = loadBitmapImage(R.drawable.bg_fleet_number_grey);
			} else {
				bitmap = loadBitmapImage(R.drawable.bg_fleet_number);
			}
			mClusterImageView.setImageBitmap(bitmap);
			// For example, a cluster of 12 vehicles shows "12" on top of the chosen background.
			mClusterTextView.setText(cluster.getSize()+"");
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize())))); 
		}catch(OutOfMemoryError e){
			System.gc();
			Log.d("test", "onBeforeClusterRendered  out of memory");
		}
	}
	
	// loads a drawable, reusing the soft-referenced copy in the application cache if still alive
	private Bitmap loadBitmapImage(int key) {
		// Drawable ids become string keys, so the cache holds one entry per resource, not one per
		// vehicle.
		String imageKey = String.valueOf(key);
		Bitmap bitmap = null;
		if (GeoApplication.instance.mImageCache.containsKey(imageKey)) {
			// If the key is present but the GC has cleared its SoftReference, the code falls
			// through, reloads the bitmap and replaces the stale entry.
			Bitmap cached = GeoApplication.instance.mImageCache.get(imageKey).get();
			if (cached != null) {
				bitmap = cached;
				return bitmap;
			}
		} 
		try {
			bitmap = BitmapUtils.readBitMap(context, key);
			// If readBitMap throws OutOfMemoryError, nothing is cached and null is returned, and
			// setImageBitmap(null) then leaves the view empty.
			GeoApplication.instance.mImageCache.put(imageKey, new SoftReference<Bitmap>(bitmap));
		} catch (OutOfMemoryError e) {
			System.gc();
		}
		
		return bitmap;
	}

	@Override
	public void onClustersChanged(
			Set<? extends Cluster<VehicleItem>> clusters) {
		// Each extra manager is reclustered before super handles this set, so their markers are
		// recomputed whenever this manager's clusters change, for example after a zoom.
		if (extraClusterManager1!= null) {
			extraClusterManager1.cluster();
		}
		if (extraClusterManager2!= null) {
			extraClusterManager2.cluster();
		}
		if (extraClusterManager3!= null) {
			extraClusterManager3.cluster();
		}
		super.onClustersChanged(clusters);
	}
}

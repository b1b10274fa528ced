/*
 * Builds and shows the app's dialogs through static helpers. Content views go through
 * buildDialogBuilder, which gives them fill-parent layout and 4 dp padding. The resulting
 * AlertDialog then goes through presentDialog, which sizes its window to fill its parent before
 * calling show. showTutorial assembles a paged help view with a title indicator, showNoticeDialog
 * builds a list whose rows open longer texts, and showRemindingDialog builds a three-button
 * prompt. DialogRef lets a caller keep a shown dialog and dismiss it later, and getPaddingPx turns
 * dips into pixels.
 */
package net.meldaro.android.vlchd.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.viewpagerindicator.TitlePageIndicator;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.meldaro.android.vlchd.R;

public class DialogManager {
	
	/**
	 * Shows one page per index into the parallel titles, texts and assets arrays; the page count
	 * comes from assets, so all three arrays must keep the same length.
	 */
	public static void showTutorial(final Context context) {
		// Pages keyed by position for this pager alone, so each page is inflated only once and
		// none outlives the activity that shows it.
		final Map<Integer, View> viewPagerCache = new HashMap<Integer, View>();
	    final String[] titles = {
	            context.getString(R.string.help_title_1),
	            context.getString(R.string.help_title_2),
	            context.getString(R.string.help_title_3),
	            context.getString(R.string.help_title_4),
	            context.getString(R.string.help_title_5),
	            context.getString(R.string.help_title_6),
	            context.getString(R.string.help_title_7),
	            context.getString(R.string.help_title_8),
	            context.getString(R.string.help_title_9),
	    };
		final String[] texts = {
				context.getString(R.string.help_1),
				context.getString(R.string.help_2),
				context.getString(R.string.help_3),
				context.getString(R.string.help_4),
				context.getString(R.string.help_5),
				context.getString(R.string.help_6),
				context.getString(R.string.help_7),
				context.getString(R.string.help_8),
				context.getString(R.string.help_9),
		};		
		// A null entry hides the page's image instead of loading an asset.
		final String[] assets = {
				"icon_hd.png",
				"vlc-menu.png",
				"vlc-options1.png",
				"vlc-options2.png",
				null,
				"vlc-rtsp.png",
				null,
				null,
				"icon_hd.png",
		};
        ViewPager viewPager = new ViewPager(context);
        // Full size with weight 1, so the pager takes the height left below the indicator, whose
        // height wraps its content.
        setLayout(viewPager, true, true, 1);
        SimplePagerAdapter adapter = new SimplePagerAdapter(true){        	
            @Override
            protected View getView(final int position) {
            	LinearLayout ln = (LinearLayout)viewPagerCache.get(position);
            	if(ln==null){
                	ln = (LinearLayout)LayoutInflater.from(context)
                	.inflate(R.layout.help_layout, null);
            		TextView t = (TextView)ln.findViewById(R.id.tv_help_text);
            		t.setText(texts[position]);                	  
            		// If the asset cannot be opened, the error is only logged and the image keeps
            		// its layout default; the page is still cached, so it is not retried.
            		try{
            			final String asset = assets[position];
            			final ImageView imageView = (ImageView)ln.findViewById(R.id.iv_help_image);
            			if(asset!=null){
	            			AssetManager assetManager = context.getAssets();
	                		InputStream in = assetManager.open(asset);
	                		Drawable drawable = Drawable.createFromStream(in, null);
	                		in.close();
	                		imageView.setImageDrawable(drawable);
	                		imageView.setVisibility(View.VISIBLE);
            			}
            			else imageView.setVisibility(View.GONE);
            		}
            		catch(IOException ex){
            			Util.w(ex.toString());
            		}
            		viewPagerCache.put(position, ln);            			
            	}
            	else{
            		// a cached page may still be attached to a previous pager
            		ViewGroup parent = (ViewGroup) ln.getParent();
            		// Android refuses to add a view that already has a parent, so the page is
            		// detached before it is returned for reuse.
            		if (parent!=null) parent.removeView(ln);
            	}
        		return ln;
            }
            @Override
            public String getTitle(int position) {
            	// Titles are numbered from one: position 0 with title Start shows as "(1) Start".
            	return String.format("(%s) %s", position+1, titles[position]);
            }
			@Override
            public int getCount() {
	            return assets.length;
            }
        };
        viewPager.setAdapter(adapter);         
        TitlePageIndicator titleIndicator = new TitlePageIndicator(context);
        titleIndicator.setViewPager(viewPager);        
        setLayout(titleIndicator, true, false, 0);
		LinearLayout ln = createLinearLayout(context, true); // vertical
        setLayout(ln, true, true, 1);
        // The indicator is added first so it sits above the pager in the vertical layout.
        ln.addView(titleIndicator);
        ln.addView(viewPager);
		// buildDialogBuilder replaces this layout's parameters and padding with its own.
		showInfoDialog(ln);
	}

	/**
	 * Lists each entry as "name (license)". Rows read names, licenses and licenseText at the same
	 * position, and the row count comes from names, so the other two arrays must be at least as
	 * long. Tapping a row shows its licenseText in a further dialog.
	 */
	public static void showNoticeDialog(final Context context, 
			final String[] names, final String[] licenses, final String[] licenseText){
		ListView ln = new ListView(context);
		ListAdapter adapter = new BaseAdapter(){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v;
				// A recycled row is reused as is, and only its text and padding are reset.
				if(convertView == null){
					convertView = v = new TextView(context);
				}
				else v = (TextView)convertView;
				v.setText(getItem(position).toString());
				// 10 dp becomes 15 px at density 1.5.
				int pm = getPaddingPx(context, 10);
				v.setPadding(pm, pm, pm, pm);
				return convertView;
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public Object getItem(int position) {
				return String.format("%s (%s)", names[position], licenses[position]);
			}
			@Override
			public int getCount() {
				return names.length;
			}			
		};
		ln.setAdapter(adapter);
		ln.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				showInfoTextDialog(context, licenseText[position]);
			}			
		});
		TextView t = new TextView(context);
		t.setText(R.string.about_licenses);
		int m = getPaddingPx(context, 4);
		t.setPadding(m, m, m, m);
		LinearLayout result = createLinearLayout(context, true);
		result.addView(t);
		result.addView(ln);
		DialogManager.showInfoDialog(result);		
	}
	
	/**
	 * Shows text with OK, remind-later and do-not-show-again buttons. confirm and doNotShow are
	 * invoked unconditionally from their buttons, so both must be non-null; remind-later only
	 * closes the dialog.
	 */
	public static void showRemindingDialog(final Context context, String title, String text, 
			final DialogInterface.OnClickListener confirm,
			final DialogInterface.OnClickListener doNotShow){
		View content = makeTextView(context, text);
		AlertDialog.Builder b = DialogManager.buildDialogBuilder(content, title);
		b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
			@Override
            public void onClick(final DialogInterface dialog, final int which) {                                    
				confirm.onClick(dialog, which); 
				dialog.dismiss();
            }
		});
		b.setNeutralButton(R.string.msg_remind_me_later, new DialogInterface.OnClickListener(){
			@Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
		});
		b.setNegativeButton(R.string.msg_do_not_show_again, new DialogInterface.OnClickListener(){
			@Override
            public void onClick(final DialogInterface dialog, final int which) {
				doNotShow.onClick(dialog, which);
				dialog.dismiss();
            }
		});  
		AlertDialog alert = b.create();
		DialogManager.presentDialog(alert);
	}
	
	public static void showTextDialog(final Context c, final int id) {
		showInfoTextDialog(c, c.getString(id));
	}
	
	public static void showInfoTextDialog(final Context c, final String text) {
		View content = makeTextView(c, text);
		showInfoDialog(content);
	}
	
	/**
	 * The title comes from the content view's context; OK has a null listener but still closes the
	 * dialog, since AlertDialog buttons dismiss by default.
	 */
	public static void showInfoDialog(View content) {
		String title = content.getContext().getString(R.string.dialog_info);
		AlertDialog.Builder b = DialogManager.buildDialogBuilder(content, title);
		b.setPositiveButton(android.R.string.ok, null);
		AlertDialog alert = b.create();
		DialogManager.presentDialog(alert);
	}
	
	/**
	 * Has no buttons; refCell, when given, receives the dialog so the caller can dismiss it later.
	 */
	public static void showBareDialog(View content, final String title, DialogRef refCell){
		AlertDialog alert = buildDialog(content, title);
		presentDialog(alert,refCell);
	}
	
	public static void presentDialog(AlertDialog dialog, DialogRef refCell){
		// Stored before show, so the reference is already set when the dialog appears.
		if(refCell!=null) refCell.setDialog(dialog);
		// The window is sized before show so the dialog spans its parent instead of wrapping its
		// content.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		dialog.show();
	}
	
	/**
	 * Mutable holder that lets code other than the creator dismiss a dialog; dismiss does nothing
	 * while no dialog is held.
	 */
	public static class DialogRef{
		private Dialog dialog;
		public DialogRef() {}
		public DialogRef(Dialog d) {dialog=d;}
		public Dialog getDialog() {
			return dialog;
		}
		public void setDialog(Dialog dialog) {
			this.dialog = dialog;
		}
		public void dismiss() {
			if(dialog!=null) dialog.dismiss();
		}		
	}
	
	/**
	 * Same as the two-argument version but without recording the dialog.
	 */
	public static void presentDialog(AlertDialog dialog){
		dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		dialog.show();
	}

	public static AlertDialog buildDialog(final View content, final String title) {
		AlertDialog.Builder b = buildDialogBuilder(content, title);
        return b.create();
	}
	
	/**
	 * Overwrites any layout parameters and padding the content already had, then sets it as the
	 * dialog view; callers add their buttons before calling create.
	 */
	public static AlertDialog.Builder buildDialogBuilder(final View content, final String title) {
		Context c = content.getContext();
		AlertDialog.Builder b = new AlertDialog.Builder(c);
		b.setTitle(title);
		content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		int m = getPaddingPx(c, 4);
		content.setPadding(m, m, m, m);
	    b.setView(content);
	    return b;
	}
	
	/**
	 * Wraps the padded text in a ScrollView so long text scrolls inside the dialog rather than
	 * being cut off.
	 */
	public static View makeTextView(final Context c, final String text) {
	    TextView ctv = new TextView(c);
	    int m = getPaddingPx(c, 4);
		ctv.setPadding(m, m, m, m);
		ctv.setText(text);
		ScrollView sv = new ScrollView(c);
		sv.addView(ctv);
		return sv;
    }		
	
	/**
	 * Fills the width, wraps the height, takes weight 1 and centres children vertically; when
	 * vertical is false it keeps LinearLayout's default horizontal orientation.
	 */
	public static LinearLayout createLinearLayout(final Context c, boolean vertical) { 
		LinearLayout ln = new LinearLayout(c);
		if(vertical) ln.setOrientation(LinearLayout.VERTICAL);
		setLayout(ln, true, false, 1);
        ln.setGravity(Gravity.CENTER_VERTICAL);
		return ln;
	}
	
	/**
	 * Always builds LinearLayout.LayoutParams, so the weight only takes effect when the view sits
	 * in a LinearLayout.
	 */
	public static void setLayout(View sv, boolean fillWidth, boolean fillHeight, float weight) {
		int w = fillWidth ? LinearLayout.LayoutParams.FILL_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
		int h = fillHeight ? LinearLayout.LayoutParams.FILL_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h, weight);
		sv.setLayoutParams(lp);
	}
	
	/**
	 * Requires layout params that are already LinearLayout.LayoutParams, such as those from
	 * setLayout; any other kind makes the cast throw.
	 */
	public static void setGravity(View v, int gravity) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)v.getLayoutParams();
		lp.gravity = gravity;
		v.setLayoutParams(lp);
	}
	
	/** @return the value of dips in pixels */
	public static int getPaddingPx(final  Context c, int dips){
		// The result is truncated toward zero: 4 dips at density 1.33 gives 5.32, and 5 is
		// returned.
		final float densityMultiplier = c.getResources().getDisplayMetrics().density;
		return (int)(dips*densityMultiplier);
	}
}

/*
 * Hosts a full-screen drawing screen built around a HandWrite view, with a bottom bar and an
 * options menu that drive the same actions: clear the canvas, pick a pen colour, and send. The
 * options menu also offers a pen-width choice that the bottom bar lacks. The colour and width
 * dialogs write straight into the HandWrite view's public color and strokeWidth fields, while
 * whichColor and whichStrokeWidth remember the chosen index so each dialog reopens with it
 * preselected. Sending writes one of the view's two bitmaps to paint.jpg under the paint directory
 * through saveMyBitmap, then returns RESULT_OK to the caller.
 */
package com.valvalio.youxin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.scroll.content.HandWrite;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PaintActivity extends BaseActivity implements View.OnClickListener{
	
	public DataApplication application;
	
	private HandWrite handWrite = null;
	
	private TextView ivTitleName;
	private View ivTitleBtnLeft;
	
	private LinearLayout lay_send;
	private LinearLayout lay_color;
	private LinearLayout lay_del;
	
	/**
	 * Index into the colour list (0 black, 1 green, 2 red), passed as the checked item so a
	 * reopened dialog shows the current choice; starting at 0 preselects black the first time.
	 */
	private int whichColor = 0; 
	/**
	 * Index into the width list, mapped 0 to 3f, 1 to 6f and 2 to 9f in onOptionsItemSelected, and
	 * used the same way as whichColor.
	 */
	private int whichStrokeWidth = 0; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = DataApplication.getInstance();
		// The title feature and fullscreen flag are requested before setContentView, because
		// Android rejects requestWindowFeature once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.paintmain);
		handWrite = (HandWrite) findViewById(R.id.handwriteview);
		ivTitleName = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
		ivTitleName.setText("涂鸦");
		//左
		TextView ivTitleBtnLeftText = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
		ivTitleBtnLeftText.setText(R.string.label_chat);
		ivTitleBtnLeft = findViewById(R.id.custom_title_bar_normal_left_container);
		ivTitleBtnLeft.setVisibility(View.VISIBLE);
		ivTitleBtnLeft.setOnClickListener(this);
		//底
		lay_send = (LinearLayout) findViewById(R.id.lay_send);
		lay_color = (LinearLayout) findViewById(R.id.lay_color);
		lay_del = (LinearLayout) findViewById(R.id.lay_del);
		
		lay_send.setOnClickListener(this);
		lay_color.setOnClickListener(this);
		lay_del.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields captured in onCreate, so any other view
		// routed here is ignored.
		if (v == ivTitleBtnLeft) {
			finish();
		}else if (v == lay_send) {
			// Creates the paint directory when it is absent, including missing parents; the file
			// name is fixed, so each send overwrites the previous drawing.
			File dir = new File(FileUtils.SDCardRoot+ProtocolConst.PAINT_PATH);  
    		if(!dir.exists()){    
    			dir.mkdirs();    
    		}
			File f = new File(FileUtils.SDCardRoot+ProtocolConst.PAINT_PATH+"/paint.jpg");  
			try {
				Bitmap bt = handWrite.new1Bitmap;
				// isClear selects new2Bitmap instead of new1Bitmap; if the chosen bitmap is null
				// nothing is written, yet the activity still returns RESULT_OK.
				if (handWrite.isClear) {
					bt = handWrite.new2Bitmap;
				}
				if (bt != null)
					saveMyBitmap(f, bt);
				// Reached only if saveMyBitmap did not throw; on an IOException the stack trace is
				// printed and the screen stays open.
				setResult(Activity.RESULT_OK);  
				finish();  
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if (v == lay_color) {
			Dialog mDialog = new AlertDialog.Builder(PaintActivity.this)
			.setInverseBackgroundForced(true)
			.setTitle("颜色设置")
			.setSingleChoiceItems(new String[]{"黑色","绿色", "红色"}, whichColor,
					new DialogInterface.OnClickListener() {
						// Tapping an item applies the colour at once; the confirm button below
						// only dismisses, so closing the dialog any other way keeps the new colour
						// too.
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								handWrite.color = Color.BLACK;
								whichColor = 0;
								break;
							case 1:
								handWrite.color = Color.GREEN;
								whichColor = 1;
								break;
							case 2:
								handWrite.color = Color.RED;
								whichColor = 2;
								break;
							default:
								break;
							}
						}
					}
			)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}
			)
			.create();

			mDialog.show();
		}else if (v == lay_del) {
			handWrite.clear();
		}
	}
	
	@Override  
    public boolean onCreateOptionsMenu(Menu menu) {  
		// The second argument is the item id tested in onOptionsItemSelected: 1 clear, 2 colour, 3
		// pen width, 4 send.
		menu.add(0, 1, 1, "清屏");  
		menu.add(0, 2, 2, "颜色");  
		menu.add(0, 3, 3, "画笔"); 
		menu.add(0, 4, 4, "发送"); 
		return super.onCreateOptionsMenu(menu); 
	}
    @Override  
    public boolean onOptionsItemSelected(MenuItem item)  {  
        // Id 4 repeats the bottom bar's send path, including its null-bitmap and exception
        // behaviour.
        if(item.getItemId() == 4) {  
        	File dir = new File(FileUtils.SDCardRoot+ProtocolConst.PAINT_PATH);  
    		if(!dir.exists()){    
    			dir.mkdirs();    
    		}
			File f = new File(FileUtils.SDCardRoot+ProtocolConst.PAINT_PATH+"/paint.jpg");  
			try {
				Bitmap bt = handWrite.new1Bitmap;
				if (handWrite.isClear) {
					bt = handWrite.new2Bitmap;
				}
				if (bt != null)
					saveMyBitmap(f, bt);
				setResult(Activity.RESULT_OK);  
				finish();  
			} catch (IOException e) {
				e.printStackTrace();
			}
        }else if (item.getItemId() == 1) {
        	handWrite.clear();
		}else if(item.getItemId() == 2) 
        {
        	Dialog mDialog = new AlertDialog.Builder(PaintActivity.this)
			.setInverseBackgroundForced(true)
			.setTitle("颜色设置")
			.setSingleChoiceItems(new String[]{"黑色","绿色", "红色"}, whichColor,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								handWrite.color = Color.BLACK;
								whichColor = 0;
								break;
							case 1:
								handWrite.color = Color.GREEN;
								whichColor = 1;
								break;
							case 2:
								handWrite.color = Color.RED;
								whichColor = 2;
								break;
							default:
								break;
							}
						}
					}
			)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}
			)
			.create();

			mDialog.show();
        }else if (item.getItemId() == 3) {
        	Dialog mDialog = new AlertDialog.Builder(PaintActivity.this)
			.setInverseBackgroundForced(true)
			.setTitle("画笔设置")
			.setSingleChoiceItems(new String[]{"细","中", "粗"}, whichStrokeWidth,
					new DialogInterface.OnClickListener() {
						// Example: picking the middle entry sets strokeWidth to 6f and
						// whichStrokeWidth to 1, so the next opening preselects it.
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								handWrite.strokeWidth = 3f;
								whichStrokeWidth = 0;
								break;
							case 1:
								handWrite.strokeWidth = 6f;
								whichStrokeWidth = 1;
								break;
							case 2:
								handWrite.strokeWidth = 9f;
								whichStrokeWidth = 2;
								break;
							default:
								break;
							}
						}
					}
			)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}
			)
			.create();

			mDialog.show();
		}
        return super.onOptionsItemSelected(item);       
    }
    
    public void saveMyBitmap(File f, Bitmap mBitmap) throws IOException {
		try {
			// createNewFile returns false without error when paint.jpg already exists; the
			// FileOutputStream then truncates and rewrites it.
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			// JPEG at quality 50 has no alpha channel, so transparent pixels are not kept.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut);

			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
}

package com.jalbevex.texttospeech;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

public class ItemInfo
{
	private boolean isBracketRange(char ch) throws Exception
	{
		// The range '[' to '`' holds the six ASCII characters [ \ ] ^ _ and backtick, which sit
		// between 'Z' and 'a'.
		if ( '[' <= ch && ch <= '`'   ) {
			return true;
		}
		return false;
	}
	
	private class DeleteResult
	{
		FileUtils.StringList  kept ;
		FileUtils.StringList  excluded ;
		FileUtils.StringList  deleted ;
	}
	
	
	
	class TextCounter
	{
		public int sentenceCount ; 
		public int syllableCount ; 
		public int phoneCount ;
		public long durationMillis; 
		/**
		 *把计算器的中数字都设置有0
		 */
		public void reset()
		{
			sentenceCount = 0 ; 
			syllableCount = 0 ;
			phoneCount = 0 ; 
			durationMillis = 0;  
		}
		/**
		 * 获取文本的总的个数
		 */
		public int total()
		{
			// durationMillis is left out, so this counts items only.
			return phoneCount + syllableCount + sentenceCount ;
		}
		
		/**
		 * 把参数计数器实例的值添加到当前实例中
		 */
		public void add(TextCounter counter) throws Exception
		{
			// A null counter adds nothing.
			if ( counter != null ) {
				phoneCount += counter.phoneCount ; 
				syllableCount += counter.syllableCount ;
				sentenceCount += counter.sentenceCount ; 
				durationMillis += counter.durationMillis;
			}
		}
	}
	

	class CheckBoxBinder
	{
		public FileUtils.SliderListenerHolder state ;
		public CheckBox  checkBox ; 
		
		public CheckBoxBinder( CheckBox checkBox)
		{
			try {
				this.checkBox = checkBox;
				if ( checkBox != null ) {
					this.checkBox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Clicks do nothing until state is set.
								if (state != null ) {
									if ( state.args == null ) {
										// args is created on first click only, so entries put
										// earlier are kept.
										state.args = new FileUtils.Event<>();
									}
									// Slot 0 is overwritten with the clicked view on every click,
									// so execute always sees the latest view.
									state.args.put(0, v);
									state.fire();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class  ImageHolder
	{
		public FileUtils.SliderListenerHolder state;
		private ImageView imageView ; 
	
		public void  release(){
			try {
				// After release, setImage returns null and bindClick does nothing but print the
				// caught exception.
				imageView = null;
				if ( state != null ) {
					state.release();
					state = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			

		}
		public ImageHolder( Context context)
		{
			try {
				this.imageView = new ImageView( context );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public ImageView setImage( int resId) 
		{
			try {
				this.imageView.setImageResource(resId);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return this.imageView; 
		}
		
		public ImageView setImage( Bitmap bm)
		{
			try {
				this.imageView.setImageBitmap(bm);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return this.imageView; 
		}
		public void bindClick()
		{
			try {
				this.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Clicks do nothing while state is null.
							if ( state != null ){
								state.fire();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});					
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
	
	}
	
	private class PasteReport
	{
		FileUtils.StringList anchor ;
		int renameCount;
		int copyCount;
		int skipCount; 
		int depth ; 
		FileUtils.StringList conflictNames ;
	}
}

package com.jalbevex.texttospeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalbevex.texttospeech.FileUtils.ActionDialog;
import com.jalbevex.texttospeech.FileUtils.BackgroundTask;
import com.jalbevex.texttospeech.FileUtils.Event;
import com.jalbevex.texttospeech.FileUtils.SliderListener;
import com.jalbevex.texttospeech.FileUtils.SliderListenerHolder;
import com.jalbevex.texttospeech.FileUtils.StringList;

public class ItemInfo {

	private SliderListenerHolder pathView;
	private MainActivity activity;

	/** 텍스트 파일 내용을 읽어 들이고, 선택한 문자셋으로 디코딩하여 보여 주고 편집하게 하는 팝업 */
    private void showTextEditor(String dir, String filePath, ItemType information, String encoding, ItemType loadingPopup) {
		// A failure in reading or decoding skips all of the UI below. Neither information nor
		// loadingPopup is dismissed in that case.
		try {

			final String temp = FileUtils.decode(FileUtils.readBytes(filePath, 0, 0), encoding);

			final AppHelper config = AppHelper.getInstance();

			final ItemType pop = new ItemType(activity);

			final ViewFactory factory = new ViewFactory(activity);
			View[] views = new View[5];

			// 문자셋 레이블+버튼
			ActionDialog textView = new ActionDialog(filePath, encoding + " → 문자셋 변경", activity);
			// Slot numbers must match the getElement indices read in the listener. Slot 0 comes
			// back as the value given to the constructor, here the file path.
			textView.holder.args.put(1, pop);
			textView.holder.listener = new SliderListener() {
				@Override
				public void onTouchEvent(Event<Object> args) {

					try {

						final ItemType progress = new ItemType(activity);

						// This loading popup is closed in the finally block of the task listener,
						// whether or not building the charset list succeeds.
						progress.show(false, 0, null, null, null, null,new View[]{
								factory.createTextView("텍스트가 잘 보이는 문자셋을 선택하세요.\n로딩 중...\n")
						});

						String path = (String) getElement(args, 0);
						final ItemType information = (ItemType) getElement(args, 1);

						BackgroundTask task = new BackgroundTask(path);
						task.holder.args.put(1, information);
						task.holder.args.put(2, progress);

						task.holder.listener = new SliderListener() {
							@Override
							public void onTouchEvent(Event<Object> ev) {

								ItemType progress = null;
								try {

									String path = (String) getElement(ev, 0);
									ItemType info = (ItemType) getElement(ev, 1);
									progress = (ItemType) getElement(ev, 2);

									StringList name = FileUtils.encodingList();
									// Slot 0 is overwritten so UTF-8 is always the first, default
									// choice, whatever the list returned there.
									name.set(0, "UTF-8");

									int nums = name.size();
									StringList text = new StringList(nums);
									
									String encoding = "UTF-8";
									String temp;

									// Only a short sample is decoded for each charset, which is
									// why every preview ends with "...".
									byte[] m = FileUtils.readBytes(path, 0, 100);

									int i;
									for (i = 0; i < nums; i++) {
										if (i == 0) {
											encoding = "UTF-8";
										} else {
											encoding = name.get(i);
										}
										temp = FileUtils.decode(m, encoding);
										if (i == 0) {
											text.add("[기본값: UTF-8 적용]\n" + temp + "...");
										} else {
											text.add("" + i + ":" + encoding + ":\n" + temp + "...");
										}
									}

									ItemType information = new ItemType(activity);

									// Each charset takes two views, a preview text followed by its
									// button, so ii advances twice per pass.
									View[] view = new View[nums * 2];

									int ii = 0;
									for (i = 0; i < nums; i++) {
										view[ii++] = factory.createTextView(text.get(i));
										// Slot 0 of this button is the charset popup itself, so
										// picking a charset closes the list before the file is
										// reloaded.
										ActionDialog textView = new ActionDialog(information, name.get(i), activity);
										textView.holder.args.put(1, path);
										textView.holder.args.put(2, info);
										textView.holder.args.put(3, name);
										textView.holder.args.put(4, textView);
										textView.holder.listener = new SliderListener() {
											@Override
											public void onTouchEvent(Event<Object> ev) {
												try {

													ItemType info = (ItemType) getElement(ev, 0);
													String path = (String) getElement(ev, 1);
													ItemType p = (ItemType) getElement(ev, 2);
													StringList name = (StringList) getElement(ev, 3);
													ActionDialog self = (ActionDialog) getElement(ev, 4);

													ViewFactory factory = new ViewFactory(activity);

													final ItemType pop = new ItemType(activity);
													pop.show(false, 0, null, null, null, null, new View[]{
															factory.createTextView("파일을 읽는 중입니다...\n")
													});

													// The charset is read back from the button's own
													// label, so each button must be labelled with
													// exactly the name from the list; any extra text
													// would be passed to the decoder as part of the
													// charset name.
													final String temp = readText(self.view);

													if (info != null) {
														info.dismiss();
													}

													BackgroundTask task = new BackgroundTask(path);
													task.holder.args.put(1, p);
													task.holder.args.put(2, temp);
													task.holder.args.put(3, pop);

													task.holder.listener = new SliderListener() {
														@Override
														public void onTouchEvent(Event<Object> ev) {
															try {

																String dest = (String) getElement(ev, 0);
																ItemType progress = (ItemType) getElement(ev, 1);
																String temp = (String) getElement(ev, 2);
																ItemType pop = (ItemType) getElement(ev, 3);

																// The old editor popup goes in as information and is
																// dismissed only after the new editor is shown. The
																// loading popup goes in as loadingPopup and is
																// closed once the new scroll view has been sized.
																showTextEditor(dir, dest, progress, temp, pop);

															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													};
													task.run();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										};
										view[ii++] = textView.view;
									}

									information.show(false, 0, "문자셋 선택", "[ 닫 기 ]", null, null, view);

								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									// 로딩 팝업은 성공 여부와 관계없이 닫는다
									if (progress != null) {
										progress.dismiss();
									}
								}
							}
						};

						task.run();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			views[0] = textView.view;

			// 수정+저장 버튼
			ActionDialog edit = new ActionDialog(temp, "텍스트 편집", activity);
			edit.holder.args.put(1, pop);
			edit.holder.args.put(2, filePath);
			edit.holder.args.put(3, information);
			edit.holder.listener = new SliderListener() {
				@Override
				public void onTouchEvent(Event<Object> ev) {

					try {

						String text = (String) getElement(ev, 0);
						
						ItemType info = (ItemType) getElement(ev, 1);
						String filePath = (String) getElement(ev, 2);
						ItemType information = (ItemType) getElement(ev, 3);

						// The editor popup is closed before the edit popup opens. Only one of the
						// two is on screen at a time.
						if (info != null) {
							info.dismiss();
						}

						final ItemType pop = new ItemType(activity);

						ViewFactory factory = new ViewFactory(activity);

						View[] view = new View[1];

						EditText editText = factory.createEditText(null);
						editText.setText(text);
						view[0] = editText;

						pop.holder = new SliderListenerHolder();
						pop.holder.args = new Event<Object>();
						pop.holder.args.put(1, filePath);
						pop.holder.args.put(2, information);
						pop.holder.listener = new SliderListener() {
							@Override
							public void onTouchEvent(Event<Object> ev) {

								try {

									String text = (String) getElement(ev, 0);
									String filePath = (String) getElement(ev, 1);
									ItemType information = (ItemType) getElement(ev, 2);

									String[] path = FileUtils.splitPath(filePath);

									// 복사본 이름 반환
									String tempName = copyOrMoveRenamed(path[0], path[1], false);

									String newFileName = FileUtils.writeFile(true, FileUtils.toBytes(text), path[0], path[1], 0L);
									
									// An invalid target shows failure 2942, and the backup copy
									// made above is kept.
									if (FileUtils.isSuccess(newFileName)) {

										if (information != null) {
											information.dismiss();
										}

										// Any pending success callback is released first, so only
										// one save result is reported at a time.
										if (pathView != null) {
											pathView.release();
										}

										pathView = new SliderListenerHolder();
										pathView.args = new Event<Object>();
										pathView.args.put(0, tempName);
										pathView.listener = new SliderListener() {
											@Override
											public void onTouchEvent(Event<Object> ev) {
												try {

													String tempName = (String) getElement(ev, 0);

													final ItemType pop = new ItemType(activity);

													ViewFactory factory = new ViewFactory(activity);

													View[] view = new View[1];

													view[0] = factory.createTextView("저장했습니다 !!\n\n* 기존에 있던 원본 파일은\n"+ tempName + "\n파일에 보관했습니다.");

													pop.show(true, 0, "성공", "[ 닫 기 ]", null, null, view);

												} catch (Exception e) {
													e.printStackTrace();
												}

												// The callback releases and clears itself after the
												// message, so a later save starts with no holder
												// left over.
												try {
													if (pathView != null) {
														pathView.release();
														pathView = null;
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										};
										copy(dir);
									} else {
										AppHelper.getInstance().showFailure(2942, newFileName);
									}
								} catch (Exception e) {
									e.printStackTrace();
									AppHelper.getInstance().showErrorCode(2943, e.getMessage());
								}
							}
						};
						pop.show(true, 0, null, "[ 닫 기 ]", "[ 저 장 ]", null, view);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			views[1] = edit.view;

			final TextView body = factory.createTextView(temp);

			// 글자 크기 변경
			LinearLayout layout = new LinearLayout(activity);
			layout.addView(factory.createTextView("글자 크기"));

			CheckBox textBox3 = factory.createCheckBox("대");
			CheckBox textBox2 = factory.createCheckBox("중");
			CheckBox textBox1 = factory.createCheckBox("소");

			CheckBoxAction itemStatus3 = new CheckBoxAction(textBox3);
			itemStatus3.holder = new SliderListenerHolder();
			itemStatus3.holder.args = new Event<Object>();
			itemStatus3.holder.args.put(1, textBox3);
			itemStatus3.holder.args.put(2, textBox2);
			itemStatus3.holder.args.put(3, textBox1);
			itemStatus3.holder.args.put(4, body);
			itemStatus3.holder.listener = new SliderListener() {
				@Override
				public void onTouchEvent(Event<Object> args) {

					try {
						CheckBox itemStatus3 = (CheckBox) getElement(args, 1);
						CheckBox itemStatus2 = (CheckBox) getElement(args, 2);
						CheckBox itemStatus1 = (CheckBox) getElement(args, 3);
						TextView body = (TextView) getElement(args, 4);

						// These boxes act like a radio group. Checking one clears the other two.
						// Unchecking the current one checks it again, so one size stays selected.
						if (itemStatus3.isChecked()) {
							itemStatus2.setChecked(false);
							itemStatus1.setChecked(false);
						} else {
							itemStatus3.setChecked(true);
						}
						float fontSize = config.percentF(config.valueB, 3.0F);
						body.setTextSize(fontSize);

						// The chosen level, 1 to 3, is stored as a single byte in tfs.dat and
						// restored when the editor next opens.
						FileUtils.saveByte((byte) 3, config.externalPath, "tfs.dat", 0);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			layout.addView(textBox3);

			CheckBoxAction itemStatus2 = new CheckBoxAction(textBox2);
			itemStatus2.holder = new SliderListenerHolder();
			itemStatus2.holder.args = new Event<Object>();
			itemStatus2.holder.args.put(1, textBox2);
			itemStatus2.holder.args.put(2, textBox3);
			itemStatus2.holder.args.put(3, textBox1);
			itemStatus2.holder.args.put(4, body);
			itemStatus2.holder.listener = new SliderListener() {
				@Override
				public void onTouchEvent(Event<Object> args) {

					try {
						CheckBox itemStatus2 = (CheckBox) getElement(args, 1);
						CheckBox itemStatus3 = (CheckBox) getElement(args, 2);
						CheckBox itemStatus1 = (CheckBox) getElement(args, 3);
						TextView body = (TextView) getElement(args, 4);

						if (itemStatus2.isChecked()) {
							itemStatus3.setChecked(false);
							itemStatus1.setChecked(false);
						} else {
							itemStatus2.setChecked(true);
						}
						float fontSize = config.percentF(config.valueB, 2.0F);
						body.setTextSize(fontSize);

						FileUtils.saveByte((byte) 2, config.externalPath, "tfs.dat", 0);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			layout.addView(textBox2);

			CheckBoxAction itemStatus1 = new CheckBoxAction(textBox1);
			itemStatus1.holder = new SliderListenerHolder();
			itemStatus1.holder.args = new Event<Object>();
			itemStatus1.holder.args.put(1, textBox1);
			itemStatus1.holder.args.put(2, textBox3);
			itemStatus1.holder.args.put(3, textBox2);
			itemStatus1.holder.args.put(4, body);
			itemStatus1.holder.listener = new SliderListener() {
				@Override
				public void onTouchEvent(Event<Object> args) {

					try {
						CheckBox itemStatus1 = (CheckBox) getElement(args, 1);
						CheckBox itemStatus3 = (CheckBox) getElement(args, 2);
						CheckBox itemStatus2 = (CheckBox) getElement(args, 3);
						TextView body = (TextView) getElement(args, 4);

						if (itemStatus1.isChecked()) {
							itemStatus3.setChecked(false);
							itemStatus2.setChecked(false);
						} else {
							itemStatus1.setChecked(true);
						}
						float fontSize = config.percentF(config.valueB, 1.0F);
						body.setTextSize(fontSize);

						FileUtils.saveByte((byte) 1, config.externalPath, "tfs.dat", 0);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			layout.addView(textBox1);

			// A missing file or a byte other than 1, 2 or 3 leaves the default text size with no
			// box checked.
			if (FileUtils.fileExists(config.externalPath + "tfs.dat")) {
				byte fontType = FileUtils.readByte(config.externalPath + "tfs.dat", 0);
				if (fontType == 1) {
					float fontSize = config.percentF(config.valueB, 1.0F);
					body.setTextSize(fontSize);
					textBox1.setChecked(true);
				} else if (fontType == 2) {
					float fontSize = config.percentF(config.valueB, 2.0F);
					body.setTextSize(fontSize);
					textBox2.setChecked(true);
				} else if (fontType == 3) {
					float fontSize = config.percentF(config.valueB, 3.0F);
					body.setTextSize(fontSize);
					textBox3.setChecked(true);
				}
			}

			views[2] = layout;

			body.setTextIsSelectable(true);

			ScrollView scrollView = new ScrollView(activity);
			scrollView.addView(body);
			views[3] = scrollView;

			pop.contentHolder = new SliderListenerHolder();
			pop.contentHolder.args = new Event<Object>();
			pop.contentHolder.args.put(0, scrollView);
			pop.contentHolder.args.put(1, loadingPopup);
			pop.contentHolder.listener = new SliderListener() {
				@Override
				public void onTouchEvent(Event<Object> ev) {
					try {
						final ScrollView scrollView = (ScrollView) getElement(ev, 0);
						final ItemType information = (ItemType) getElement(ev, 1);

						// The height is set on the UI thread, at 50 percent of config.valueB. A
						// ScrollView has no layout params until it has a parent, so this is done
						// in the content callback rather than where the view is built.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {

									AppHelper config = AppHelper.getInstance();

									ViewGroup.LayoutParams params = scrollView.getLayoutParams();
									params.height = config.percent(config.valueB, 50);
									scrollView.setLayoutParams(params);

									if (information != null) {
										information.dismiss();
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
			};
			// The new popup is shown before the previous one is dismissed, so the screen is never
			// left without a popup in between.
			pop.show(false, 0, FileUtils.getFileName(filePath), "[ 닫 기 ]", null, null, views);

			if (information != null) {
				information.dismiss();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

    }

}

/*
 * Binds one prelims test question into a RecyclerView row: its number, marks, options list, review
 * star, bookmark icon and body rendered as HTML. The constructor finds the child views once, and
 * bindData runs for each bind, rebuilding the options adapter and every listener from the given
 * model and category. Review status and bookmark state are read from the VajiDataBaseHelper
 * singleton, and taps write the change back to both the model and that database. Category "E"
 * renders the first-language text and "H" the second-language text; any other value leaves the
 * question view as the previous bind left it. Several paths cast the context to BaseActivity.
 */
package com.tordero.iasprep.viewholder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.adapter.prelims.PrelimsQuestionOptionAdapter;
import com.tordero.iasprep.database.VajiDataBaseHelper;
import com.tordero.iasprep.model.prelimstest.PrelimsQuestionModel;
import com.tordero.iasprep.util.ClickableTableSpanImpl;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PhotoFullPopupWindow;
import com.tordero.iasprep.util.PicassoImageGetterHtmlText;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.sufficientlysecure.htmltextview.DrawTableLinkSpan;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class QuestionViewHolder extends RecyclerView.ViewHolder
{
	private static final String TAG = QuestionViewHolder.class.getSimpleName();
	/**
	 * Written by the question tap handlers of both language branches with the image URL just
	 * extracted, then passed to the popup.
	 */
	String questionImageUrl;
	private Context context;
	private CustomTextView tvquestionnumber;
	NestedScrollView nestedScrollTest;
	private CustomTextView tvpositive;
	private CustomTextView tvnegative;
	private CustomTextView tvquestiontime;
	private RecyclerView rvOptions;
	ImageView tvreview;
	private HtmlTextView tvQuestion;
	RelativeLayout bookmarkQuestionLayout;
	ImageView imgBookmarkQuestion;
	
	/**
	 * Lookups happen once per holder, so every later bind reuses the same views. Nested scrolling
	 * is off on the options list so the enclosing NestedScrollView does the scrolling. Fixed size
	 * tells RecyclerView that adapter changes do not resize the list.
	 */
	public QuestionViewHolder(@NonNull View itemView)
	{
		super(itemView);
		context = itemView.getContext();
		tvquestionnumber = itemView.findViewById(R.id.tvquestionnumber);
		nestedScrollTest = itemView.findViewById(R.id.nestedScrollTest);
		tvpositive = itemView.findViewById(R.id.tvpositivemark);
		tvnegative = itemView.findViewById(R.id.tvnegativemark);
		tvquestiontime = itemView.findViewById(R.id.tvquestiontime);
		rvOptions = itemView.findViewById(R.id.rvexamoptions);
		tvreview = itemView.findViewById(R.id.tvreview);
		tvQuestion = itemView.findViewById(R.id.tvQuestion);
		bookmarkQuestionLayout = itemView.findViewById(R.id.bookmarkQuestionLayout);
		imgBookmarkQuestion = itemView.findViewById(R.id.imgBookmarkQuestion);
		rvOptions.setNestedScrollingEnabled(false);
		rvOptions.setHasFixedSize(true);
	}
	
	/**
	 * Called with the model for this holder's position. currentCategory picks the language, "E" or
	 * "H". Each call replaces every listener, so a recycled holder does not keep the previous
	 * question's handlers. The one exception is tvQuestion when the category matches neither
	 * value.
	 */
	public void bindData( PrelimsQuestionModel prelimsDetailQuestionModel, String currentCategory )
	{
		
		// A new layout manager and adapter are made on each bind, so option rows come only from
		// this model's option list, question id and category.
		LinearLayoutManager layoutManage = new LinearLayoutManager(context);
		rvOptions.setLayoutManager(layoutManage);
		PrelimsQuestionOptionAdapter prelimsQuestionOptionAdapter = new PrelimsQuestionOptionAdapter(prelimsDetailQuestionModel.getExamQuestionOptionModels(), prelimsDetailQuestionModel.getQuestionId(), currentCategory);
		rvOptions.setAdapter(prelimsQuestionOptionAdapter);
		prelimsQuestionOptionAdapter.notifyDataSetChanged();
		Log.d("View Holder", "HAS MULTIPLE "+prelimsDetailQuestionModel.isHasMultipleAnswer());
		
		// getAdapterPosition is zero-based, so position 0 shows "Q1.". When the holder is not
		// attached to an adapter it returns NO_POSITION (-1), which would show "Q0.".
		tvquestionnumber.setText("Q" + Integer.toString(getAdapterPosition() + 1) + ".");
		// The marks are concatenated with fixed signs. For example, a positive mark of 2 and a
		// negative mark of 0.66 show as "+2" and "-0.66".
		tvpositive.setText("+" + prelimsDetailQuestionModel.getPositiveMarks());
		tvnegative.setText("-" + prelimsDetailQuestionModel.getNegativeMarks());
		
		// A status of 1 means marked for review. Any other value, including 0 for an unknown
		// question, shows the blank star.
		int questionStatus = VajiDataBaseHelper.getInstance(context).getQuestionStatus(prelimsDetailQuestionModel.getQuestionId());
		if (questionStatus == 1)
		{
			tvreview.setImageResource(R.drawable.star_review);
		}
		else
		{
			tvreview.setImageResource(R.drawable.star_blank);
		}
		
		// The icon is filled when either the model flag is 1 or the database holds a bookmark for
		// the id, so a bookmark in either source counts. The filled drawable comes from Helper and
		// depends on the mode; the empty one is fixed.
		Boolean isQuestionBookmarked = VajiDataBaseHelper.getInstance(context).isQuestionBookMarked(prelimsDetailQuestionModel.getQuestionId());
		Log.d("QuestionViewHolder", "Bookmark -" + isQuestionBookmarked + " - " + prelimsDetailQuestionModel.getBookmarked());
		if (prelimsDetailQuestionModel.getBookmarked() == 1 || isQuestionBookmarked)
		{
			imgBookmarkQuestion.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
		}
		else
		{
			imgBookmarkQuestion.setImageResource(R.drawable.bookmark);
		}
		
		// The toggle checks the same two sources, using the database result read at tap time. It
		// then updates the icon, the model, the local database and the activity under type "PQ".
		// The context must be a BaseActivity or the cast throws.
		bookmarkQuestionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(prelimsDetailQuestionModel.getBookmarked() == 1 || VajiDataBaseHelper.getInstance(context).isQuestionBookMarked(prelimsDetailQuestionModel.getQuestionId())) {
					imgBookmarkQuestion.setImageResource(R.drawable.bookmark);
					prelimsDetailQuestionModel.setBookmarked(0);
					VajiDataBaseHelper.getInstance(context).removeQuestionBookmarkFromDatabase(prelimsDetailQuestionModel.getQuestionId());
					
					((BaseActivity) context).removeBookmark(prelimsDetailQuestionModel.getQuestionId(), "PQ");
				} else {
					imgBookmarkQuestion.setImageResource(Helper.getBookmarkIconBasedOnMode(context));
					prelimsDetailQuestionModel.setBookmarked(1);
					VajiDataBaseHelper.getInstance(context).saveQuestionBookmarkInDatabase(prelimsDetailQuestionModel.getQuestionId());
					((BaseActivity) context).addBookmark(prelimsDetailQuestionModel.getQuestionId(), "PQ");
				}
			}
		});
		
		// A paragraph counts only when it is non-null and has some non-whitespace text. For
		// example, "   " gives false.
		Boolean isParagraph;
		if (prelimsDetailQuestionModel.getParagraph() != null && prelimsDetailQuestionModel.getParagraph().trim().length() > 0)
		{
			isParagraph = true;
		}
		else
		{
			isParagraph = false;
		}
		
		// Stays empty unless the question text contains a table. In that case it holds the
		// reformatted text that is rendered a second time.
		String questionTextLocale = "";
		
		// The click listener is cleared first, so a recycled holder does not keep an image tap
		// from an earlier question. It is set again below only if this text has a src.
		if(currentCategory.equals("E")){
			tvQuestion.setVisibility(View.VISIBLE);
			tvQuestion.setOnClickListener(null);
			Log.d("QUESTION :-", "Question first Load - "+prelimsDetailQuestionModel.getQuestionText());
			// With a paragraph, the trimmed paragraph goes in italics ahead of a bold "Question :"
			// label, and the question text is appended untrimmed. Without one, only the trimmed
			// question text is used.
			String root = isParagraph ? ("<b> Paragraph/Directions: </b> <br/> <i>" + prelimsDetailQuestionModel.getParagraph().trim() + "</i><br/><b>Question :</b>" + prelimsDetailQuestionModel.getQuestionText()) : (prelimsDetailQuestionModel.getQuestionText().trim());
			
			// Lists become plain paragraphs with a bullet prefix, e.g. "<li>A</li>" becomes
			// "<p>&emsp; &#9679; &emsp;A</p><br>".
			String questionText = root.replace("<ul>", "<p>").replace("</ul>", "</p>").replace("<li>", "<p>&emsp; &#9679; &emsp;").replace("</li>", "</p><br>");
			
			tvQuestion.setHtml(questionText, new PicassoImageGetterHtmlText(context, tvQuestion));
			// The table check, like the later href and src checks, looks at the question text
			// alone and not the combined paragraph. The second setHtml replaces the first render
			// with text rebuilt from the question text only. Its bullets have no trailing em
			// space, and list items close with "</p><br/>".
			if(prelimsDetailQuestionModel.getQuestionText().contains("<table")){
				tvQuestion.setTextIsSelectable(false);
				questionTextLocale = prelimsDetailQuestionModel.getQuestionText().replace("<ul>", "<p>").replace("</ul>", "</p>").replace("<li>", "<p>&emsp; &#9679; ").replace("</li>", "</p><br/>");
				tvQuestion.setClickableTableSpan(new ClickableTableSpanImpl((BaseActivity) context));
				DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
				drawTableLinkSpan.setTableLinkText("[Click here to view Table]");
				drawTableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
				tvQuestion.setDrawTableLinkSpan(drawTableLinkSpan);
				// The reading font size from shared preferences is applied, in sp units, only on
				// this table path.
				tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
				tvQuestion.setHtml(questionTextLocale, new PicassoImageGetterHtmlText(context, tvQuestion));
			} else {
				// Text without a table can be selected, and selections use the textCopy colour as
				// the highlight.
				tvQuestion.setTextIsSelectable(true);
				tvQuestion.setHighlightColor(context.getResources().getColor(R.color.textCopy));
			}
			
			// Only a raw "href" in the text turns on link handling. A failed launch, such as no
			// app for the URL, is logged and shown in a toast, and the click is still reported as
			// handled.
			if(prelimsDetailQuestionModel.getQuestionText().contains("href")){
				BetterLinkMovementMethod linkMovementMethod = BetterLinkMovementMethod.linkifyHtml(tvQuestion);
				linkMovementMethod.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
					public boolean onClick(TextView textView, String url) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(intent);
						} catch(Exception e) {
							Log.e(TAG, "Error while opening Link: " + e.toString());
							Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
						}
						return true;
					}
				});
			}
			// The tap opens the image from the first src="..." attribute. The non-greedy match
			// stops at the first closing quote, e.g. <img src="a.png" alt="x"> gives "a.png". If
			// nothing matches, no popup is shown.
			if(prelimsDetailQuestionModel.getQuestionText().contains("src")){
				tvQuestion.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						final Pattern pattern = Pattern.compile("src=\"(.*?)\"");
						final Matcher matcher = pattern.matcher(prelimsDetailQuestionModel.getQuestionText());
						
						if (matcher.find())
						{
							Log.d("Adapter", "Print -" + matcher.group(1));
							questionImageUrl = matcher.group(1);
							// The popup receives the extracted URL, the popup layout and
							// tvQuestion as its anchor, with null as the last argument. The
							// created instance is not kept.
							PhotoFullPopupWindow popupWindow = new PhotoFullPopupWindow(context, R.layout.popup_photo_full, tvQuestion, questionImageUrl, null);
						}
					}
				});
			}
			
		}
		else if(currentCategory.equals("H")){
			
			// This mirrors the "E" branch but uses the second-language paragraph and question
			// text. Unlike "E", the question text is not trimmed when there is no paragraph. The
			// paragraph test still uses the isParagraph value computed from the first-language
			// paragraph.
			tvQuestion.setVisibility(View.VISIBLE);
			tvQuestion.setOnClickListener(null);
			String hindiRoot;
			if (isParagraph)
			{
				hindiRoot = "<b> Paragraph/Directions: </b> <br/> <i>" + prelimsDetailQuestionModel.getSecondLanguageParagraph().trim() + "</i><br/><b>Question :</b>" + prelimsDetailQuestionModel.getSecondLanguageQuestionText();
			}
			else
			{
				hindiRoot = prelimsDetailQuestionModel.getSecondLanguageQuestionText();
			}
			Log.d("View holder", "Second Text " + hindiRoot);
			String questionText = hindiRoot.replace("<ul>", "<p>").replace("</ul>", "</p>").replace("<li>", "<p>&emsp; &#9679; &emsp;").replace("</li>", "</p><br>");
			tvQuestion.setHtml(questionText, new PicassoImageGetterHtmlText(context, tvQuestion));
			// The table, href and src checks here test the second-language text. A question can
			// therefore get a table link or image tap in one language and not in the other.
			if(prelimsDetailQuestionModel.getSecondLanguageQuestionText().contains("<table")){
				tvQuestion.setTextIsSelectable(false);
				questionTextLocale = prelimsDetailQuestionModel.getSecondLanguageQuestionText().replace("<ul>", "<p>").replace("</ul>", "</p>").replace("<li>", "<p>&emsp; &#9679; ").replace("</li>", "</p><br/>");
				tvQuestion.setClickableTableSpan(new ClickableTableSpanImpl((BaseActivity) context));
				DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
				drawTableLinkSpan.setTableLinkText("[Click here to view Table]");
				drawTableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
				tvQuestion.setDrawTableLinkSpan(drawTableLinkSpan);
				tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
				tvQuestion.setHtml(questionTextLocale, new PicassoImageGetterHtmlText(context, tvQuestion));
			} else {
				tvQuestion.setTextIsSelectable(true);
				tvQuestion.setHighlightColor(context.getResources().getColor(R.color.textCopy));
			}
			
			if(prelimsDetailQuestionModel.getSecondLanguageQuestionText().contains("href")){
				BetterLinkMovementMethod linkMovementMethod = BetterLinkMovementMethod.linkifyHtml(tvQuestion);
				linkMovementMethod.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
					public boolean onClick(TextView textView, String url) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(intent);
						} catch(Exception e) {
							Log.e(TAG, "Error while opening Link: " + e.toString());
							Toast.makeText(context, "Unable to open link", Toast.LENGTH_SHORT).show();
						}
						return true;
					}
				});
			}
			// The image tap searches the second-language text, so the URL it opens can differ from
			// the one the English view would open.
			if(prelimsDetailQuestionModel.getSecondLanguageQuestionText().contains("src")){
				tvQuestion.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						final Pattern pattern = Pattern.compile("src=\"(.*?)\"");
						final Matcher matcher = pattern.matcher(prelimsDetailQuestionModel.getSecondLanguageQuestionText());
						
						if (matcher.find())
						{
							Log.d("Adapter", "Print -" + matcher.group(1));
							questionImageUrl = matcher.group(1);
							PhotoFullPopupWindow popupWindow = new PhotoFullPopupWindow(context, R.layout.popup_photo_full, tvQuestion, questionImageUrl, null);
						}
					}
				});
			}
			
		}
		// Status is read from the database at tap time, not from the model, then flipped between 1
		// and 0 and written to both. Only marking shows a toast; unmarking is silent. Any status
		// other than 1 becomes 1.
		tvreview.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String questionId = prelimsDetailQuestionModel.getQuestionId();
				int questionStatus = VajiDataBaseHelper.getInstance(context).getQuestionStatus(prelimsDetailQuestionModel.getQuestionId());
				
				if (questionStatus == 1)
				{
					questionStatus = 0;
					tvreview.setImageResource(R.drawable.star_blank);
				}
				else
				{
					questionStatus = 1;
					tvreview.setImageResource(R.drawable.star_review);
					((BaseActivity) context).showToast(true, "Marked for Review");
				}
				prelimsDetailQuestionModel.setStatus(questionStatus);
				VajiDataBaseHelper.getInstance(context).updateQuestionStatus(questionId, questionStatus);
			}
		});
		
		// Tapping the question number performs the same review toggle as the star. Either view can
		// mark or unmark the question, and both keep the star icon, model and database in step.
		tvquestionnumber.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String questionId = prelimsDetailQuestionModel.getQuestionId();
				int questionStatus = VajiDataBaseHelper.getInstance(context).getQuestionStatus(prelimsDetailQuestionModel.getQuestionId());
				if (questionStatus == 1)
				{
					questionStatus = 0;
					tvreview.setImageResource(R.drawable.star_blank);
				}
				else
				{
					questionStatus = 1;
					tvreview.setImageResource(R.drawable.star_review);
					((BaseActivity) context).showToast(true, "Marked for Review");
				}
				prelimsDetailQuestionModel.setStatus(questionStatus);
				VajiDataBaseHelper.getInstance(context).updateQuestionStatus(questionId, questionStatus);
			}
		});
		
	}
}

/*
 * Collects a phone number through a masked field and sends it as a call-back request. initViews
 * configures the field with ten digit slots and wires the two buttons. The call button checks the
 * typed digits and starts SendRequestTask, which calls the API off the main thread. On success the
 * input frame is swapped for the finish frame; on failure a toast is shown.
 */
package ru.telvovio.app.ui.phone;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import ru.telvovio.app.R;
import ru.telvovio.app.api.ApiClient;
import ru.telvovio.app.tools.MaskedEditText;
import ru.telvovio.app.tools.NetworkUtils;
import ru.telvovio.app.tools.UrlBuilder;

public class CallActivity extends AppCompatActivity
{
	private MaskedEditText phoneInput;
	private LinearLayout phoneFrame;
	private LinearLayout finishFrame;
	
	private String phoneNumber;
	
	private void submitRequest()
	{
		// getValue(true) counts only typed characters, with placeholders and literals removed, so
		// fewer than 10 means the ten-digit mask is incomplete.
		if(phoneInput.getValue(true).length() < 10)
		{
			Toast.makeText(this, "Введите корректный номер телефона", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The "8" prefix is added here, so for input "9161234567" the number sent is
			// "89161234567".
			phoneNumber = "8"+phoneInput.getValue(true).toString();
			
			SendRequestTask requestTask = new SendRequestTask();
			
			requestTask.execute();
		}
	}
	
	private void showSuccess()
	{
		NetworkUtils.hideKeyboard(phoneInput);
		
		phoneFrame.setVisibility(View.GONE);
		finishFrame.setVisibility(View.VISIBLE);
	}
	
	private void closeScreen()
	{
		finish();
	}
	
	// Handlers {
	
		void onCancelClick(View view)
		{
			closeScreen();
		}
		
		void onCallClick(View view)
		{
			submitRequest();
		}
	
	// }
	
	// Tasks {
	
		private class SendRequestTask extends AsyncTask<Void, Void, Void>
		{
			/**
			 * sent becomes true only when the call returned a non-null response without throwing;
			 * onPostExecute reads it on the main thread.
			 */
			private String response;
			private boolean sent = false;
			
			@Override
			protected void onPreExecute()
			{
			}
			
			@Override
			protected Void doInBackground(Void... params)
			{
				try
				{
					response = ApiClient.send(UrlBuilder.buildApi(phoneNumber));
					
					if(response != null)
					{
						sent = true;
					}
				}
				catch(Exception e)
				{
					Log.e("CallTask", e.toString());
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result)
			{
				if(sent)
				{
					showSuccess();
				}
				else
				{
					Toast.makeText(CallActivity.this, "Не удалось отправить заявку", Toast.LENGTH_SHORT).show();
				}
			}
		}
	
	// }
	
	public void initViews()
	{
		phoneInput = findViewById(R.id.phone);
		// The placeholder is set before the mask, so the first masked text that setMask produces
		// already uses 'X'.
		phoneInput.setPlaceholder('X');
		phoneInput.setMask("999)999-99-99");
		phoneInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
		phoneInput.requestFocus();
		
		findViewById(R.id.call_btn).setOnClickListener(this::onCallClick);
		findViewById(R.id.finish_btn).setOnClickListener(this::onCancelClick);

		phoneFrame = findViewById(R.id.phone_frame);
		finishFrame = findViewById(R.id.finish_frame);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
		
		initViews();
	}
}

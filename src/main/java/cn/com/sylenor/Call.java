/*
 * Turns JSON response text into Serializable model objects using Gson. dataCallback unwraps a
 * status envelope and maps its ReturnValue field. dataCallback2 maps the whole text directly. When
 * Gson yields null, both fall back to a fresh no-argument instance of the class.
 */
package cn.com.sylenor;

import cn.com.sylenor.bean.OperateResult;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Call
{

    /**
     * Reads the IsSuccess, StatusCode, Description and ReturnValue envelope and maps the
     * ReturnValue JSON text to cls; returns null when the input is not a JSON object or its
     * ReturnValue does not map to cls.
     */
    public static <T extends Serializable> T dataCallback(String jsonRetValue, Class<T> cls)
    {
        T data;
        try
        {
            JSONObject jsonObject = new JSONObject(jsonRetValue);
            OperateResult result = new OperateResult();
            result.IsSuccess = jsonObject.optBoolean("IsSuccess");
            result.StatusCode = jsonObject.optInt("StatusCode");
            result.Description = jsonObject.optString("Description");
            // optString gives an empty string when ReturnValue is missing; Gson maps empty text to
            // null, which triggers the fallback below.
            result.ReturnValue = jsonObject.optString("ReturnValue");
            data = new Gson().fromJson(result.ReturnValue, cls);
            if (data == null)
            {
                try
                {
                    // The fallback needs an accessible no-argument constructor. If construction
                    // fails, data stays null.
                    data = cls.newInstance();
                }
                catch (Exception e)
                {

                }

            }
            // For OperateResult subclasses, the envelope fields overwrite any same-named values
            // mapped from ReturnValue.
            if (data instanceof OperateResult)
            {
                ((OperateResult) data).IsSuccess = result.IsSuccess;
                ((OperateResult) data).StatusCode = result.StatusCode;
                ((OperateResult) data).Description = result.Description;
                ((OperateResult) data).ReturnValue = result.ReturnValue;
            }
        }
        catch (JSONException | JsonParseException e)
        {
            data = null;
            e.printStackTrace();
        }
        return data;
    }

    public static <T extends Serializable> T dataCallback2(String jsonRetValue, Class<T> cls) throws JSONException
    {
        // There is no envelope and no catch here, so a Gson parse failure propagates to the
        // caller.
        T data = new Gson().fromJson(jsonRetValue, cls);
        if (data == null)
        {
            try
            {
                data = cls.newInstance();
            }
            catch (Exception e)
            {

            }

        }
        return data;
    }
}

/*
 * Reads every phone number in the device contacts through the application's content resolver and
 * returns them as a list.
 */
package com.renvono.callrecording.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.renvono.callrecording.BaseApplication;

import java.util.ArrayList;

public class ContactUtil {

    /**
     * 获取手机联系人号码
     * @return
     */
    public static ArrayList<String> getPhoneNum () {
        try {
            ArrayList<String> phone = new ArrayList<>();
            Uri contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            ContentResolver resolver = BaseApplication.getInstance().getContentResolver();
            Cursor cursor = resolver.query(contactUri, null, null, null, null);
            // Numbers are added as stored, without normalising, and duplicates across contacts
            // stay in the list.
            while (cursor.moveToNext()) {
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phone.add(number);
            }
            cursor.close();

            return phone;
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}

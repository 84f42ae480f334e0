package com.melnolix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.melnolix.R;
import com.melnolix.model.base.City;
import com.melnolix.model.base.Constants;
import com.melnolix.model.course.Course;
import com.melnolix.model.student.StudentPhase;
import com.melnolix.model.user.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the logged-in user as JSON in shared preferences and reads the app constants from
 * res/raw/constants.json (parsed once per process), with name and colour look-ups over them.
 */
public class SharedPreferencesUtil {
    private static final String PREFS_NAME = "melnolix_prefs";
    private static final String KEY_USER = "user";

    /**
     * Static, so the constants are shared by all instances and parsed at most once per process.
     */
    private static Constants sConstants;

    private Context mContext;
    private Gson mGson = new Gson();

    public SharedPreferencesUtil(Context context) {
        mContext = context;
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The saved user, or null when none is saved.
     */
    public User getUser() {
        // With nothing saved the string is null, and Gson turns a null string into a null user.
        return mGson.fromJson(getPrefs().getString(KEY_USER, null), User.class);
    }

    public void setUser(User user) {
        // apply writes in the background, but a getUser made straight afterwards already sees the
        // new value.
        getPrefs().edit().putString(KEY_USER, mGson.toJson(user)).apply();
    }

    public void clearUser() {
        getPrefs().edit().remove(KEY_USER).apply();
    }

    public Constants getConstants() {
        // The lock is on the class because sConstants is static; a per-instance lock would not
        // guard other instances.
        synchronized (SharedPreferencesUtil.class) {
            if (sConstants == null) {
                InputStream in = mContext.getResources().openRawResource(R.raw.constants);
                try {
                    Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
                    // A parse failure propagates and leaves sConstants null, so the next call
                    // tries again.
                    sConstants = mGson.fromJson(reader, Constants.class);
                } finally {
                    // A close failure is ignored, since the constants are already parsed by then.
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return sConstants;
        }
    }

    /**
     * Display name of the course in the given city, or "" when either is not found.
     */
    public String getCourseName(String courseId, String cityId) {
        City city = findCity(cityId);
        if (city != null) {
            for (Course course : city.getCourses()) {
                // A null courseId never matches, which gives "".
                if (course.getId().equals(courseId)) {
                    return course.getDisplay_name();
                }
            }
        }
        return "";
    }

    /**
     * Display name of the student phase in the given city, or "" when either is not found.
     */
    public String getPhaseName(String phaseId, String cityId) {
        City city = findCity(cityId);
        if (city != null) {
            for (StudentPhase phase : city.getStudent_phases()) {
                if (phase.getId().equals(phaseId)) {
                    return phase.getDisplay_name();
                }
            }
        }
        return "";
    }

    /**
     * Colour resource id for a phase name: 新手, 准考 and 待考 have their own colours, any other
     * name is grey.
     */
    public int getPhaseColor(String phaseName) {
        // The match is exact; null or any other name falls through to grey.
        if ("新手".equals(phaseName)) {
            return R.color.app_theme_color;
        } else if ("准考".equals(phaseName)) {
            return R.color.haha_green;
        } else if ("待考".equals(phaseName)) {
            return R.color.haha_orange;
        }
        return R.color.haha_gray_heavier;
    }

    private City findCity(String cityId) {
        for (City city : getConstants().getCities()) {
            // A null or unknown cityId finds no city, so the name look-ups return "".
            if (city.getId().equals(cityId)) {
                return city;
            }
        }
        return null;
    }
}

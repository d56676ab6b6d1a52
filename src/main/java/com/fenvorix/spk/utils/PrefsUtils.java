/*
 * Keeps app settings and several Gson-serialized models in one preferences file, spk_config, and
 * moves older data into it. migrateLegacyPrefs merges keys from a fixed list of older files into
 * spk_config once and clears those files, while migrateToEncrypted rewrites the plain spk_config
 * as EncryptedSharedPreferences under the same name and restores plain storage if that fails.
 * getPrefs builds one cached instance for the process, encrypted only when the encrypted flag is
 * true, so migrateToEncrypted has to run before the first read or write; it also drops the cache
 * so the next getPrefs reopens the file. The typed accessors ignore a null context and fall back
 * to fixed defaults.
 */
package com.fenvorix.spk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvorix.spk.gankao.model.response.GradesModel;
import com.fenvorix.spk.model.NjInfo;
import com.fenvorix.spk.model.UserEntity;
import com.fenvorix.spk.model.xkw.XkwNjInfo;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SharedPreferences 工具类
 */
public final class PrefsUtils {

    /**
     * SharedPreferences 数据文件名。
     */
    public final static String PREFERENCE_CONFIG_FILE_KEY = "spk_config";
    private static final String TAG = "SPTool";

    /** 是否已使用加密 SP；null 表示尚未确定。 */
    public static volatile Boolean encrypted;
    /** 首次 getPrefs 时初始化，进程内共享同一实例。 */
    public static volatile SharedPreferences prefsCache;
    /**
     * Set after the legacy merge is done or found done; volatile so the unlocked first check in
     * migrateLegacyPrefs sees a value written under the lock.
     */
    public static volatile boolean migrated;

    // 当前登录用户信息（JSON）的键
    private static final String KEY_USER_ENTITY_JSON = "userEntityJson";
    private static final String KEY_GANKAO_GRADE_INFO_JSON = "gankaoGradeInfoJson";
    private static final String KEY_NJ_INFO_JSON = "njInfoJson";
    private static final String KEY_XKW_NJ_INFO_JSON = "xkwNjInfoJson";

    /**
     * Merged in this order into one editor, so a key present in two of these files keeps the value
     * from the later file.
     */
    private static final String[] LEGACY_SP_FILES = new String[]{
            "LOGIN_ENTITY",
            "NJ_ENTITY",
            "GANKAO_ENTITY",
            "isAgreement",
            "ip",
            "questionNumber",
            "ai_help_study_show",
            "fullad_on_off",
            "open_course",
            "PREFERENCE_OPEN_ADV",
            "TRY_NUMB",
            "PRACTICE_TRY_NUMB",
            "QUESTION_TRY_NUMB",
            "POETRY_TRY_NUMB",
            "NEW_PRACTICE_TRY_NUMB",
            "AndroidId",
            "isPutActivate",
            "DOUBAO_SSE_API_KEY",
            "DOUBAO_ASR_API_KEY_RESOURCE_ID",
            "AlipaySign",
            "device_unique_sp"
    };

    /**
     * 将明文 SP 迁移到 EncryptedSharedPreferences（加密存储）。
     * 必须在任意读写 SP 的调用之前调用，否则可能重新创建明文文件。
     * 若加密创建失败则回退到明文并保留数据。
     */
    public static void migrateToEncrypted(Context context) {
        // Returns without locking once encryption is confirmed; a null or false flag lets the
        // migration run again on the next call.
        if (context == null || Boolean.TRUE.equals(encrypted)) return;
        synchronized (PrefsUtils.class) {
            // Dropped before any return so the next getPrefs opens the file according to the flag
            // settled here.
            prefsCache = null;
            if (Boolean.TRUE.equals(encrypted)) return;
            SharedPreferences enc = createEncryptedPrefs(context);
            // Finding the marker in the encrypted store means an earlier call already moved the
            // data.
            if (enc != null && enc.getBoolean("sp_encrypted_v1", false)) {
                encrypted = true;
                return;
            }
            SharedPreferences plain = context.getSharedPreferences(PREFERENCE_CONFIG_FILE_KEY, Context.MODE_PRIVATE);
            // The plain contents are copied into a separate map so they survive the file being
            // deleted below.
            Map<String, Object> all = new LinkedHashMap<>(plain.getAll());
            // This key is the keyset EncryptedSharedPreferences stores inside the file itself, so
            // the file is already encrypted but lacks the marker; it gets the marker instead of
            // being copied as plain data.
            if (all.containsKey("__androidx_security_crypto_encrypted_prefs_key_keyset__")) {
                enc = createEncryptedPrefs(context);
                if (enc != null) {
                    enc.edit().putBoolean("sp_encrypted_v1", true).apply();
                    encrypted = true;
                } else {
                    encrypted = false;
                }
                return;
            }
            try {
                // The plain file is removed first so the encrypted store starts empty and does not
                // mix with the plain entries.
                context.deleteSharedPreferences(PREFERENCE_CONFIG_FILE_KEY);
                enc = createEncryptedPrefs(context);
                if (enc == null) {
                    // Turns a failed open into an exception so it takes the same fallback path as
                    // a thrown error.
                    throw new RuntimeException("EncryptedSharedPreferences create failed");
                }
                SharedPreferences.Editor editor = enc.edit();
                putAllToEditor(editor, all);
                editor.putBoolean("sp_encrypted_v1", true);
                editor.apply();
                encrypted = true;
            } catch (Exception e) {
                Log.e(TAG, "SP加密迁移失败，回退明文并恢复数据", e);
                try {
                    // Removes any partly written encrypted file before the snapshot is written
                    // back as plain entries; with the flag false, getPrefs then opens the plain
                    // file.
                    context.deleteSharedPreferences(PREFERENCE_CONFIG_FILE_KEY);
                } catch (Exception ignored) {}
                SharedPreferences.Editor editor = context
                        .getSharedPreferences(PREFERENCE_CONFIG_FILE_KEY, Context.MODE_PRIVATE)
                        .edit();
                putAllToEditor(editor, all);
                editor.apply();
                encrypted = false;
            }
        }
    }

    /**
     * Copies String, Integer, Boolean, Long and Float values; values of other types are left out,
     * as are null keys and the library's own __androidx_security_crypto_ entries, which must not
     * be written as ordinary settings.
     */
    public static void putAllToEditor(SharedPreferences.Editor editor, Map<String, ?> all) {
        for (Map.Entry<String, ?> e : all.entrySet()) {
            String key = e.getKey();
            if (key == null || key.startsWith("__androidx_security_crypto_")) continue;
            Object v = e.getValue();
            if (v instanceof String) {
                editor.putString(key, (String) v);
            } else if (v instanceof Integer) {
                editor.putInt(key, (Integer) v);
            } else if (v instanceof Boolean) {
                editor.putBoolean(key, (Boolean) v);
            } else if (v instanceof Long) {
                editor.putLong(key, (Long) v);
            } else if (v instanceof Float) {
                editor.putFloat(key, (Float) v);
            }
        }
    }

    /**
     * 获取进程内共享的 SharedPreferences 实例：已迁移加密时用加密 SP，
     * 未加密或加密不可用时用明文。
     */
    public static SharedPreferences getPrefs(Context context) {
        // Double-checked locking: the volatile cache is read once into a local so the fast path
        // needs no lock.
        SharedPreferences cached = prefsCache;
        if (cached != null) {
            return cached;
        }
        synchronized (PrefsUtils.class) {
            if (prefsCache == null) {
                SharedPreferences sp = null;
                // The encrypted store is tried only when the flag is true; with it null or false
                // the plain file is used, and a failed encrypted open also falls back to plain.
                if (Boolean.TRUE.equals(encrypted)) {
                    sp = createEncryptedPrefs(context);
                    if (sp == null) {
                        Log.w(TAG, "加密SP不可用，回退明文");
                    }
                }
                if (sp == null) {
                    // A null context fails here, which is why the accessors below check for null
                    // before calling.
                    sp = context.getApplicationContext().getSharedPreferences(PREFERENCE_CONFIG_FILE_KEY, Context.MODE_PRIVATE);
                }
                // Kept for the process; a later change of the encrypted flag only applies after
                // migrateToEncrypted clears this cache.
                prefsCache = sp;
                return sp;
            }
            return prefsCache;
        }
    }

    /**
     * Opens spk_config as EncryptedSharedPreferences with an AES-256-GCM master key from the
     * Android Keystore; key names use deterministic AES-256-SIV so the same name always maps to
     * the same stored entry, and values use AES-256-GCM. Any exception yields null, which callers
     * treat as the encrypted store being unavailable.
     */
    public static SharedPreferences createEncryptedPrefs(Context context) {
        try {
            MasterKey masterKey = new MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();
            return EncryptedSharedPreferences.create(
                    context,
                    PREFERENCE_CONFIG_FILE_KEY,
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 尝试把旧版多文件 SP 迁移到新的 spk_config（明文存储）；Oaid 文件不迁移，直接清空。
     * @param context 上下文环境
     */
    public static void migrateLegacyPrefs(Context context) {
        if (migrated) return;
        synchronized (PrefsUtils.class) {
            if (migrated) return;

            // Reads and writes spk_config directly, not through getPrefs; as plain SharedPreferences
            // unless the file already holds an encrypted keyset.
            SharedPreferences targetPrefs = context.getSharedPreferences(PREFERENCE_CONFIG_FILE_KEY, Context.MODE_PRIVATE);
            if (targetPrefs.contains("__androidx_security_crypto_encrypted_prefs_key_keyset__")) {
                SharedPreferences enc = createEncryptedPrefs(context);
                // Left unmigrated so a later call can retry once the encrypted store opens.
                if (enc == null) return;
                targetPrefs = enc;
            }
            // The marker lives in spk_config itself, so a finished merge is not repeated after a
            // process restart.
            if (targetPrefs.getBoolean("sp_migrated", false)) {
                migrated = true;
                return;
            }

            SharedPreferences.Editor editor = targetPrefs.edit();

            // All files feed one editor, so the merged keys and the marker are applied together in
            // one write.
            for (String fileName : LEGACY_SP_FILES) {
                migrateFile(context, fileName, editor);
            }
            // Oaid is cleared without copying any of its keys.
            deleteLegacyPrefs(context, "Oaid");

            editor.putBoolean("sp_migrated", true);
            editor.apply();

            // Old files are cleared only after the merged data and marker have been handed to
            // apply; clear empties each file but leaves it on disk.
            for (String fileName : LEGACY_SP_FILES) {
                deleteLegacyPrefs(context, fileName);
            }
            migrated = true;
        }
    }

    /**
     * 迁移单个旧文件的数据到 Editor 中
     */
    public static void migrateFile(Context context, String fileName, SharedPreferences.Editor editor) {
        try {
            SharedPreferences oldPrefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            // A missing or empty file contributes nothing; the exception handler lets one
            // unreadable file be skipped without stopping the others.
            if (oldPrefs.getAll().isEmpty()) {
                return;
            }

            for (String key : oldPrefs.getAll().keySet()) {
                Object value = oldPrefs.getAll().get(key);
                // Same type rules as putAllToEditor: string sets and other types are not carried
                // over.
                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "迁移文件失败: " + fileName, e);
        }
    }

    /**
     * 清空旧 SP 文件
     */
    public static void deleteLegacyPrefs(Context context, String fileName) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            prefs.edit().clear().apply();
        } catch (Exception e) {
            Log.e(TAG, "删除老文件失败: " + fileName, e);
        }
    }

    public static void putString2(Context context, String key, String value) {
        if (context == null) return;
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static String getString2(Context context, String key) {
        // A null context or an unset key both read as the empty string.
        if (context == null) return "";
        return getPrefs(context).getString(key, "");
    }

    /** Int 读写，默认值 -1 */
    public static void putInt2(Context context, String key, int value) {
        if (context == null) return;
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt2(Context context, String key) {
        // An unset key reads as -1.
        return getIntOrDefault(context, key, -1);
    }

    /** Int 读取，默认值自定义。 */
    public static int getIntOrDefault(Context context, String key, int defaultValue) {
        if (context == null) return defaultValue;
        return getPrefs(context).getInt(key, defaultValue);
    }

    /** Boolean 读写，默认值 false */
    public static void putBoolean2(Context context, String key, boolean value) {
        if (context == null) return;
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean2(Context context, String key) {
        if (context == null) return false;
        return getPrefs(context).getBoolean(key, false);
    }

    public static void remove2(Context context, String key) {
        if (context == null) return;
        getPrefs(context).edit().remove(key).apply();
    }

    /**
     * 清除 SP 中的当前登录用户信息。
     */
    public static void clearUserEntity(Context context) {
        if (context == null) return;
        getPrefs(context).edit().remove(KEY_USER_ENTITY_JSON).apply();
    }

    /**
     * 存储当前登录用户信息至 SP（JSON），由 clearUserEntity 清除。
     */
    public static void putUserEntity(Context context, UserEntity user) {
        if (context == null) return;
        String json = new Gson().toJson(user, new TypeToken<UserEntity>() {}.getType());
        getPrefs(context).edit().putString(KEY_USER_ENTITY_JSON, json).apply();
    }

    /**
     * 从 SP 读取当前登录用户信息；无数据时返回空 UserEntity。
     */
    public static UserEntity getUserEntity(Context context) {
        if (context == null) return new UserEntity();
        String json = getPrefs(context).getString(KEY_USER_ENTITY_JSON, "");
        // An unset or empty value gives a fresh UserEntity rather than null, so callers can read
        // fields directly; malformed JSON makes Gson throw, and that is not caught here.
        if (TextUtils.isEmpty(json)) return new UserEntity();
        Type type = new TypeToken<UserEntity>() {}.getType();
        return new Gson().fromJson(json, type);
    }

    /** 写入年级信息至 SP，键 gankaoGradeInfoJson */
    public static void putGradeInfo(Context context, GradesModel info) {

        if (context == null) return;
        String json = new Gson().toJson(info, new TypeToken<GradesModel>() {}.getType());
        getPrefs(context).edit().putString(KEY_GANKAO_GRADE_INFO_JSON, json).apply();
    }

    /** 从 SP 读取年级信息；无数据返回 null */
    public static GradesModel getGradeInfo(Context context) {
        if (context == null) return null;
        String json = getPrefs(context).getString(KEY_GANKAO_GRADE_INFO_JSON, "");
        // Unlike the other model getters, a missing value returns null here rather than an empty
        // object.
        if (TextUtils.isEmpty(json)) return null;
        Type type = new TypeToken<GradesModel>() {}.getType();
        return new Gson().fromJson(json, type);
    }

    /**
     * 存储年级信息至 SP（JSON）。
     */
    public static void putNjInfo(Context context, NjInfo info) {
        if (context == null) return;
        String json = new Gson().toJson(info, new TypeToken<NjInfo>() {}.getType());
        getPrefs(context).edit().putString(KEY_NJ_INFO_JSON, json).apply();
    }

    /**
     * 从 SP 读取年级信息；未设置时返回空 NjInfo。
     */
    public static NjInfo getNjInfo(Context context) {
        if (context == null) return new NjInfo();
        String json = getPrefs(context).getString(KEY_NJ_INFO_JSON, "");
        if (TextUtils.isEmpty(json)) return new NjInfo();
        Type type = new TypeToken<NjInfo>() {}.getType();
        return new Gson().fromJson(json, type);
    }

    /**
     * 存储学科网年级信息至 SP（JSON）。
     */
    public static void putXkwNjInfo(Context context, XkwNjInfo info) {
        if (context == null) return;
        String json = new Gson().toJson(info, new TypeToken<XkwNjInfo>() {}.getType());
        getPrefs(context).edit().putString(KEY_XKW_NJ_INFO_JSON, json).apply();
    }

    /**
     * 从 SP 读取学科网年级信息；未设置时返回空 XkwNjInfo。
     */
    public static XkwNjInfo getXkwNjInfo(Context context) {
        if (context == null) return new XkwNjInfo();
        String json = getPrefs(context).getString(KEY_XKW_NJ_INFO_JSON, "");
        if (TextUtils.isEmpty(json)) return new XkwNjInfo();
        Type type = new TypeToken<XkwNjInfo>() {}.getType();
        return new Gson().fromJson(json, type);
    }
}

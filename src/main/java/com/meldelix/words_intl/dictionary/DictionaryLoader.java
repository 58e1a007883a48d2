package com.meldelix.words_intl.dictionary;

import android.content.Context;
import android.content.res.TypedArray;

import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.ui.general.Language;
import com.meldelix.wfframework.ui.general.LocaleUtils;
import com.meldelix.words_intl.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

/**
 * This class is responsible for loading compressed dictionaries. The actual
 * dictionary search is delegated to CompressedDictionary class. Only one
 * dictionary is maintained loaded at any point in time. If trying to
 * test a word from another dictionary, this instance will discard the currently
 * loaded one and load the required one.
 */
final public class DictionaryLoader implements WordDictionary {

    private static DictionaryLoader instance = new DictionaryLoader();

    private Context context;
    private Map<Character, Integer> letterIndices  = new TreeMap<Character, Integer>();
    private TypedArray dictionaryArray;
    private int loadedPart = -1;
    private CompressedDictionary dictionary;
    private volatile boolean loaded = false;

    private DictionaryLoader() {
    }

    public static DictionaryLoader getInstance() {
        return instance;
    }

    /* (non-Javadoc)
     * @see com.meldelix.words_intl.dictionary.WordDictionary#init(android.content.Context)
     */
    @Override
    public final void init(Context ctx) {

        this.context = ctx;
        String letters = context.getString(R.string.wwf_alphabet);
        for (int i = 0; i < letters.length(); i++) {
            // Letters get 1-based indices in alphabet order, so 0 never stands for a letter. These
            // indices are what containsWord compares against.
            letterIndices.put(letters.charAt(i), i + 1);
        }

        dictionaryArray = context.getResources().obtainTypedArray(R.array.wwf_dictionary_array);
        // A single part holds every word and is loaded at once in a background thread. Otherwise
        // parts are loaded on demand.
        if (dictionaryArray.length() == 1) {
            // Marked before the thread starts, so isValidWord waits for it instead of loading too.
            loadedPart = 0;
            loaded = false;
            Thread loadDefaultDictThread = new Thread() {
                @Override
                public void run() {
                    loadPart(0);
                }
            };
            loadDefaultDictThread.start();
        } else {
            // The first letter's index is passed to loadPart, so the part count must equal the
            // alphabet length.
            if (dictionaryArray.length() != letterIndices.size()) {
                throw new RuntimeException("The number of dictionary parts does not match to the length of the alphabet: "
                        + dictionaryArray.length() + " vs " + letterIndices.size());
            }
        }
    }

    /* (non-Javadoc)
     * @see com.meldelix.words_intl.dictionary.WordDictionary#isValidWord(java.lang.String)
     */
    @Override
    public final boolean isValidWord(String word) {
        // Null words and words shorter than two letters are never valid.
        if (word == null || word.length() < 2)
            return false;

        word = LocaleUtils.toLowerCaseForLocale(word);

        int[] indices = new int[word.length()];
        // Any character outside the alphabet rejects the word before any dictionary is loaded.
        for (int i = word.length() - 1; i >= 0; i--) {
            Integer ix = letterIndices.get(word.charAt(i));
            if (ix == null || ix == 0)
                return false;
            indices[i] = ix;
        }

        // load the corresponding dictionary; if it is already loaded, nothing
        // happens
        if (loadedPart == 0 || loadedPart == indices[0]) {
            synchronized (this) {
                while (loaded == false) {
                    try {
                        wait(100);
                    } catch (InterruptedException e) {
                        // do nothing, this is interrupted - just skip it
                    }
                }
            }
        } else {
            // loading for the first time or for different part
            loadPart(indices[0]);
        }

        return dictionary.containsWord(indices);
    }

    private void loadPart(int part) {
        // Clearing loaded first makes waiters block until the new dictionary is assigned.
        dictionary = null;
        loaded = false;
        loadedPart = part;
        // Part 0 is the single part; otherwise parts are numbered by the 1-based letter index.
        int dictionaryType = dictionaryArray.getResourceId(Math.max(part - 1, 0), -1);
        if (dictionaryType < 0) {
            throw new RuntimeException("Cannot find dictionary resource for index " + part);
        }

        Language language = WFApplication.getInstance().getCurrentLanguage();
        String key = "00";
        switch (language) {
        case DANISH: key = "AF821918A125E72698587F09645686FD"; break;
        case DUTCH: key = "1D16A7EEDAB255B36F18412A0539DBFE"; break;
        case ITALIAN: key = "7A55C73824D35E0769CF86D93B1AFE54"; break;
        case PORTUGUESE: key = "44D2D70481D59D617E3276201088747F"; break;
        case RUSSIAN: key = "5FCD22997A7022CF7BC10CA85F56CEF8"; break;
        case SPANISH: key = "79657D94216928A73422D2439798084F"; break;
        case SWEDISH: key = "FDCEDD373C82809B940EDECB0D22AF60"; break;
        }

        try {
            InputStream is = context.getResources().openRawResource(dictionaryType);
            InputStream gs = new GZIPInputStream(is);
            try {
                dictionary = new CompressedDictionary(gs, key);
            } finally {
                // errors while closing the streams are ignored
                try {
                    gs.close();
                } catch (IOException e) {
                } finally {
                    // The raw stream is still closed when closing the gzip stream throws.
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot load dictionary resource for index " + part, e);
        }

        // Only reached after the constructor returns without an IOException here.
        loaded = true;
    }

}

/*
 * Reads rule text line by line, from a URL or from a bundled asset named by AD_HOSTS_FILE, and
 * turns each non-empty line into a Rule using one Parser per load. Both loaders return whatever
 * rules were collected. Lines the parser rejects are skipped. A read failure ends the loop early
 * but keeps the rules already gathered, so an unreachable source yields an empty list rather than
 * an IOException.
 */
package com.fendabex.nbalivestream.util.webview.adblock.loader;

import com.fendabex.nbalivestream.ZZApplication;
import com.fendabex.nbalivestream.util.webview.adblock.model.Rule;
import com.fendabex.nbalivestream.util.webview.adblock.parser.Parser;
import com.fendabex.nbalivestream.util.webview.adblock.parser.ParserException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads and parses an AdBlockPlus-like host file from a URL or from the assets.
 *
 */
public class InternetLoader{

    /**
     * Asset file name passed to the application's asset manager in loadFromAssets.
     */
    private final String AD_HOSTS_FILE = "hosts";

    private final URL url;

    public InternetLoader(URL url){

        this.url = url;
    }

    public List<Rule> load() {
        List<Rule> rules = new ArrayList<>();
        InputStream inputStream = null;
        try {
            int cnt = 0;
            // Opens the stream on a new URL built from the stored URL's string form.
            inputStream = new URL(url.toString()).openStream();
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                final Parser parser = new Parser();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    try {
                        // Only truly empty lines are skipped here; a line of only spaces still
                        // goes to the parser.
                        if(!line.isEmpty()){
                            cnt++;
                            final Rule rule = parser.parse(line);
                            rules.add(rule);
                        }
                    } catch (ParserException pe) {
                        //We failed for this rule but let's keep going
                    }
                }
            } finally {
                // Closing the reader also closes the stream it wraps; the outer finally still
                // closes inputStream, covering failures before the reader exists.
                bufferedReader.close();
            }
        } catch (IOException ioe) {
        } finally {
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return rules;
    }

    public List<Rule> loadFromAssets() {
        List<Rule> rules = new ArrayList<>();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            int cnt = 0;
            // Reads from the asset manager of the application instance returned by
            // ZZApplication.getInstance().
            inputStream = ZZApplication.getInstance().getAssets().open(AD_HOSTS_FILE);
            final Parser parser = new Parser();
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                try {
                    if(!line.isEmpty()){
                        cnt++;
                        final Rule rule = parser.parse(line);
                        rules.add(rule);
                    }
                } catch (ParserException pe) {
                    //We failed for this rule but let's keep going
                }
            }
        } catch (IOException ioe) {
            // Unlike load, a read failure here is printed, and the partly filled list is still
            // returned.
            ioe.printStackTrace();
        } finally {
            try {
                // Closes from the outermost wrapper inward; an IOException from one close skips
                // the closes after it.
                if (bufferedReader != null) bufferedReader.close();
                if (inputStreamReader != null) inputStreamReader.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
            }
        }
        return rules;
    }

}

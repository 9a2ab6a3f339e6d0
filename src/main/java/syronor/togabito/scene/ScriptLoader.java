/*
 * Reads script/<name>.txt from the app assets as UTF-8 lines, then indexes label lines of the form
 * #L(name). readScript returns the raw lines and records the name; parseLabels, given those lines,
 * refills lines and the label collections.
 */
package syronor.togabito.scene;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.TreeMap;

public final class ScriptLoader {
    /**
     * Every line, labels included, so the indexes in labelIndex point straight into it.
     */
    ArrayList lines = new ArrayList();
    /**
     * Maps label name to line index, sorted by name. A repeated label keeps its last index, while
     * labelNames lists it twice.
     */
    TreeMap labelIndex = new TreeMap();
    private ArrayList labelLines = new ArrayList();
    ArrayList labelNames = new ArrayList();
    private Context context = null;
    private String scriptName = "";

    public ScriptLoader(Context context) {
        this.context = context;
    }

    public final String getScriptName() {
        return this.scriptName;
    }

    /**
     * Returns the lines read before any failure, so a missing asset yields an empty list and never
     * null.
     */
    public final ArrayList readScript(String scriptName) {
        this.scriptName = scriptName;
        ArrayList lines = new ArrayList();

        InputStream inputStream = null;
        try {
            inputStream = this.context.getAssets().open("script/" + scriptName + ".txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Closes the stream even when reading failed before reader.close().
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return lines;
    }

    public final void parseLabels(java.util.ArrayList scriptLines) {
        // Clearing first means each call replaces the previous script's index instead of adding to
        // it.
        lines.clear();
        labelIndex.clear();
        labelLines.clear();
        labelNames.clear();

        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < scriptLines.size(); i++) {
            String line = (String) scriptLines.get(i);
            // Label lines look like "#L(name)"
            if (line.startsWith("#L(")) {
                lines.add(line);

                String stripped = line.substring(1);
                // "#L(start)" becomes "L(start)" and then "start". Text after ")" is ignored, and
                // a line without ")" makes substring throw.
                String labelName = stripped.substring(stripped.indexOf("(") + 1, stripped
                        .indexOf(")"));

                labelIndex.put(labelName, i);
                labelLines.add(i);
                labelNames.add(labelName);
            } else {
                buffer.append(line);
                lines.add(line);
            }
        }
    }
}

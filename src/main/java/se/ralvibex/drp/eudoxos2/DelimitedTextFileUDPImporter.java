package se.ralvibex.drp.eudoxos2;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * 
 * <p>
 * A simple text file importer for UDP matrices. Columns in the text file must
 * be separated by tab signs or any other specified sign.
 * <p>
 * The expected text file is of the following format, using comma as delimiter:<br/>
 * <br/>
 * <code>
 * !EPSILON,0.03,<br/>
 * !ASPECT,A1,!CONSEQUENCES,countryside,city,<br/>
 * !ASPECT,A2,!CONSEQUENCES,mountain,river,woods,rock.beach,<br/>
 * ...<br/>
 * !UDPMATRIX,,,,countryside,A1,countryside,city,A1,countryside,mountain,A2,...,<br/>
 * countryside,A1,countryside,latitude,A1,TRUE,-1.0,TRUE,-2.0,TRUE,-1.09,...,<br/>
 * city,A1,countryside,latitude,A1,TRUE,1.0,TRUE,-1.0,TRUE,-1.09,...,<br/>
 * countryside,A1,city,latitude,A1,TRUE,-1.0,TRUE,1.0,TRUE,1.09,...,<br/>
 * ...<br/>
 * </code> <br/>
 * In the format above, the first row indicates the value of epsilon in the UDP
 * matrix. All rows starting with '!ASPECT' specify the aspect name and its
 * consequences. The row starting with '!UDPMATRIX' specify the sequence of
 * difference in the matrix. Finally, all other rows are the relationship
 * proportions for a pair of objects.
 * <p>
 * Note that all references to object names and consequences are strings. So
 * using a delimited text file is only the suitable for matrices with String
 * objects as elements.
 * 
 */
public class DelimitedTextFileUDPImporter {
    public static final String COMMA = ",";

    public static final String SEMICOLON = ";";

    public static final String TAB = "\t";

    private String delimiter;

    public DelimitedTextFileUDPImporter(String delimiter) {
        this.delimiter = delimiter;
    }

    /**
     * Imports data from the specified text file into the specified
     * UtilityDifferenceRPMatrix instance.
     * 
     * @param path
     *            the abstract path name of the text file to be imported.
     * @param udpMatrix
     *            the UtilityDifferenceRPMatrix object to be filled with data
     *            from the text file.
     * @return the number of rows imported, or -1 if the file is not found.
     */
    public int importIntoUDPMatrix(String path, UtilityDifferenceRPMatrix<String, String> udpMatrix) {
        // Every call prints progress to standard output.
        System.out.println("Importing UDP matrix from " + path + "...");

        FileInputStream inputStream = null;
        Scanner sc = null;
        int nRows = 0;
        try {
            // Open file for inputting
            inputStream = new FileInputStream(path);

            // Create a streaming object to pass data
            sc = new Scanner(inputStream);

            // A file with no tokens at all, even only whitespace, is rejected with a
            // RuntimeException.
            if (!sc.hasNext()) {
                // Reject an empty file
                sc.close();
                throw new RuntimeException("Invalid UDP matrix file");
            }

            // Read and process lines one by one
            List<Diff<String, String>> diffs = new ArrayList<Diff<String, String>>();
            // Lines are handled in file order. The !UDPMATRIX line must come before the data rows,
            // because their cells are matched to columns by position in diffs.
            while (sc.hasNextLine()) {
                String line = sc.nextLine();
                // The delimiter is a regular expression. A limit of -1 keeps the trailing empty
                // field, which the loops below skip with length - 1.
                String[] strings = line.split(delimiter, -1);

                if (DelimitedTextFileUDPExporter.EPSILON.equals(strings[0])) { // epsilon
                    double epsilon = Double.parseDouble(strings[1]);
                    udpMatrix.setEpsilon(epsilon);
                } else if (DelimitedTextFileUDPExporter.ASPECT.equals(strings[0])) { // Attributes
                    String aspect = strings[1];
                    // Consequences start at field 3, after "!ASPECT", the aspect name and
                    // "!CONSEQUENCES".
                    for (int i = 3; i < strings.length - 1; i++) { // Skip an
                        // empty char
                        // by - 1
                        String consequence = strings[i];
                        udpMatrix.addConsequence(consequence, aspect);
                    }
                } else if (DelimitedTextFileUDPExporter.UDPMATRIX.equals(strings[0])) { // UDPMatrix
                    // objects
                    for (int i = 3; i < strings.length - 1;) { // Skip an empty
                        // char by - 1
                        Diff<String, String> diff = new Diff<String, String>(strings[i++], strings[i++], strings[i++]);
                        // Java evaluates the three i++ arguments left to right, so each Diff uses
                        // fields i, i+1 and i+2. The list order gives the column order.
                        diffs.add(diff);
                    }
                } else {
                    // Data rows
                    Diff<String, String> d = new Diff<String, String>(strings[0], strings[1], strings[2]);
                    // The cell starting at field i belongs to column i/3 - 1. For example i=6 maps
                    // to diffs.get(1).
                    for (int i = 3; i < strings.length - 1; i += 3) { // Skip an empty char by - 1
                        // An empty field gives null. Any other text except "true" in any letter
                        // case gives false.
                        Boolean R = (isEmpty(strings[i])) ? null : Boolean.parseBoolean(strings[i]);
                        Double p = (isEmpty(strings[i + 1])) ? null : Double.parseDouble(strings[i + 1]);
                        udpMatrix.setRP(udpMatrix.matrixRows, d, diffs.get((i / 3) - 1), new RP(R, p));
                    }
                }
                // Every line read is counted, including the epsilon, aspect and header lines, so
                // the count differs from the exporter's count.
                nRows++;
            }
        } catch (FileNotFoundException x) {
            // A missing file is reported as -1, and the matrix is left unchanged.
            x.printStackTrace();
            return -1;
        } finally {
            if (sc != null)
                sc.close();
        }

        // Final refresh for uncovered changes
        Map<Diff<String, String>, Map<Diff<String, String>, RP>> collisions = udpMatrix.refreshRPClosure();

        // Throw an exception if inconsistency is found
        if (!udpMatrix.isEmpty(collisions)) {
            // Any non-empty collision map aborts the import with a RuntimeException.
            throw new RuntimeException("Error: inconsistent UDP matrix: " + collisions);
        }

        System.out.println("Done!");

        return nRows;
    }

    /**
     * Both null and "" count as an empty field.
     */
    private boolean isEmpty(String str) {
        if (str == null || str.isEmpty())
            return true;
        else
            return false;
    }
}

package se.ralvibex.drp.eudoxos2;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 
 * <p>
 * A simple text file exporter for UDP matrices. Columns in the text file are
 * separated by tab signs or any specified sign.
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
 * objects in the matrix. Finally, all other rows are the relationship
 * proportions for a pair of objects. (The first two Boolean comprises the
 * R relation and the double value the proportion.)
 *   
 */
public class DelimitedTextFileUDPExporter<C extends Comparable<C>, A extends Comparable<A>> {

    public static final String UDPM_EXT = "udpm";

    public static final String EPSILON = "!EPSILON";

    public static final String ASPECT = "!ASPECT";

    public static final String CONSEQUENCES = "!CONSEQUENCES";

    public static final String UDPMATRIX = "!UDPMATRIX";

    public static final String COMMA = ",";

    public static final String SEMICOLON = ";";

    public static final String TAB = "\t";

    private String delimiter;

    public DelimitedTextFileUDPExporter(String delimiter) {
        this.delimiter = delimiter;
    }

    /**
     * Exports the specified UDP matrix to a text file specified by the path.
     * 
     * @param path
     *            the abstract path name of the file to export the UDP matrix.
     * @param udpMatrix
     *            an UtilityDifferenceRPMatrix object.
     * @return the number of rows exported, or -1 on an I/O error.
     */
    public int exportUDPMatrix(String path, UtilityDifferenceRPMatrix<C, A> udpMatrix) {

        // Reads the matrix fields directly, so the file reflects their state at this call.
        return exportUDPMatrix(path, udpMatrix.epsilon, udpMatrix.consequences, udpMatrix.objects, udpMatrix.matrixRows);
    }

    /**
     * The returned count is one per aspect line plus one per data row. The epsilon line and the
     * header line are not counted.
     */
    private int exportUDPMatrix(String path, double epsilon, Map<A, Set<C>> consequences, Set<Diff<C, A>> objects,
            Map<Diff<C, A>, Map<Diff<C, A>, RP>> matrixRows) {

        int nRows = 0;
        FileOutputStream outputStream = null;
        try {
            // Open file for output
            outputStream = new FileOutputStream(path);

            // Get output streaming object
            Writer writer = new BufferedWriter(new OutputStreamWriter(outputStream));

            // Write epsilon
            writer.append(EPSILON + delimiter);
            writer.append(epsilon + delimiter);
            writer.append('\n');

            // Write attributes
            for (Iterator<A> it = consequences.keySet().iterator(); it.hasNext();) {
                A aspect = it.next();
                // Every field, including the last, is followed by a delimiter. The importer
                // depends on this and skips the final empty field.
                writer.append(ASPECT + delimiter + aspect + delimiter + CONSEQUENCES + delimiter);

                for (Iterator<C> it2 = consequences.get(aspect).iterator(); it2.hasNext();) {
                    C consequence = it2.next();
                    writer.append(consequence.toString() + delimiter);
                }

                writer.append('\n');
                nRows++;
            }

            // Write UDPMatrix objects
            writer.append(UDPMATRIX + delimiter + delimiter + delimiter);

            // Each column is written as from consequence, to consequence and the aspect of from
            // only. The importer rebuilds both sides of the Diff with that one aspect.
            for (Iterator<Diff<C, A>> it2 = objects.iterator(); it2.hasNext();) {
                Diff<C, A> col = it2.next();
                writer.append(col.getFrom().consequence.toString() + delimiter);
                writer.append(col.getTo().consequence.toString() + delimiter);
                writer.append(col.getFrom().aspect.toString() + delimiter);
            }

            writer.append('\n');

            // Rows and columns walk the same set, so their orders match as long as the set is not
            // changed during the export.
            for (Iterator<Diff<C, A>> it2 = objects.iterator(); it2.hasNext();) {
                Diff<C, A> row = it2.next();
                writer.append(row.getFrom().consequence.toString() + delimiter);
                writer.append(row.getTo().consequence.toString() + delimiter);
                writer.append(row.getFrom().aspect.toString() + delimiter);

                // Each cell takes three fields: R, the proportion and an empty field. For example
                // R true with 2.0 and comma gives "true,2.0,,".
                for (Iterator<Diff<C, A>> it3 = objects.iterator(); it3.hasNext();) {
                    Diff<C, A> col = it3.next();

                    // A missing row or cell still writes three empty fields, together with the
                    // delimiter below, which keeps later columns aligned.
                    if (matrixRows.get(row) == null) {
                        writer.append(delimiter + delimiter);
                    } else if (matrixRows.get(row).get(col) == null) {
                        writer.append(delimiter + delimiter);
                    } else {
                        RP rpij = matrixRows.get(row).get(col);
                        Boolean R = rpij.R;
                        // A null R or proportion becomes an empty field, and the importer turns an
                        // empty field back into null.
                        writer.append((R == null) ? "" : R.toString());
                        writer.append(delimiter);
                        Double p = rpij.proportion;
                        writer.append((p == null) ? "" : p.toString());
                        writer.append(delimiter);
                    }
                    writer.append(delimiter);
                }

                nRows++;
                writer.append('\n');
            }

            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Any I/O failure is reported as -1 instead of a row count.
            return -1;
        } finally {
            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return nRows;
    }

}

/*
 * A posted alert plus the server's numeric id; getDatum returns the inherited date-time string.
 */
package cse.sr.whatsupp.model;

public class Alert extends PostedAlert {

    private int id;

    public Alert(int id, String melding, String gebruiker, String datum) {
        super(melding, gebruiker, datum);
        this.id = id;
    }

    public String getDatum() {
        return getCurrentDateTime();
    }
}

/*
 * Plain holder for an alert being posted, made of the melding, gebruiker and currentDateTime
 * strings with a getter and setter for each. The no-argument constructor leaves every field null.
 * The two-argument one leaves currentDateTime null, and AdapterAlert.addData then copies that null
 * in as the Alert's date.
 */
package cse.sr.whatsupp.model;

public class PostedAlert {

    private String melding;
    private String gebruiker;
    private String currentDateTime;

    public PostedAlert() {

    }

    public PostedAlert(String melding, String gebruiker) {
        this.melding = melding;
        this.gebruiker = gebruiker;
    }

    public PostedAlert(String melding, String gebruiker, String currentDateTime) {
        this.melding = melding;
        this.gebruiker = gebruiker;
        this.currentDateTime = currentDateTime;
    }

    public String getMelding() {
        return melding;
    }

    public void setMelding(String melding) {
        this.melding = melding;
    }

    public String getGebruiker() {
        return gebruiker;
    }

    public void setGebruiker(String gebruiker) {
        this.gebruiker = gebruiker;
    }

    public String getCurrentDateTime() {
        return currentDateTime;
    }

    public void setCurrentDateTime(String currentDateTime) {
        this.currentDateTime = currentDateTime;
    }
}

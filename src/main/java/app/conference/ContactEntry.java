/*
 * Mutable name-and-number entry with an untyped data slot; every field starts null, and callers
 * must cast getData() to whatever type they stored.
 */
package app.conference;

public class ContactEntry{
        private String number;
        private String name;
        private Object data;

        public String getNumber() { return number;}

        public String getName() { return name;}

        public Object getData() {
            return data;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setData(Object data) {
            this.data = data;
        }
    }

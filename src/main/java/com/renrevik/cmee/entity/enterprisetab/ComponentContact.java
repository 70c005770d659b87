/*
 * One contact entry for a component, made of a type label, full name, email and phone, with its ID
 * held by DataItem. Its values are fixed at construction, since there are no setters.
 */
package com.renrevik.cmee.entity.enterprisetab;

public class ComponentContact extends DataItem {
    String fullname;
    String email;
    String phone;
    String type;
    
    public ComponentContact(long id, String type, String fullname, String email, String phone) {
        super(id);
        this.type = type;
        this.fullname = fullname;
        this.email = email;
        this.phone = phone;
    }
    
    public String getType() {
        return type;
    }

    public String getFullName() {
        return fullname;
    }
    
    public String getEmailAddress() {
        return email;
    }
    
    public String getPhone() {
        return phone;
    }
}

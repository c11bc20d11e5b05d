package com.sellanor.modelclasses;

import java.io.Serializable;

/**
 * The "client_detail" object of the client information reply; the app reads none of its fields.
 */
public class DmClientData implements Serializable {
}

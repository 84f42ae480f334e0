package com.melnolix.model.base;

import com.melnolix.model.BaseModel;

/**
 * Reply of the access-token check; only the BaseModel fields are used.
 */
public class BaseValid extends BaseModel {
}

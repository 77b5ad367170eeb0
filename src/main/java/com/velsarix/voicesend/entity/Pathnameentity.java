package com.velsarix.voicesend.entity;

import com.weixin.tool.entitys.Groupnameentity;

/**
 * A list of voice paths, stored as the same JSON {"list": [...]} as Groupnameentity.
 */
public class Pathnameentity extends Groupnameentity {
}

package com.mibedor.feecha.android.data;

import android.util.SparseArray;

import org.codehaus.jackson.annotate.JsonValue;

/**
 * Each constant takes (id, hasClosedEye, numOfAnimationEyes, hasHat). For example, Cat(3, true, 4,
 * true) has id 3, a closed state, 4 animation eyes and a hat. Ids run 1 to 41 in declaration order
 * and must stay unique. The lookup map is keyed by id, so a repeated id would hide the earlier
 * constant.
 */
public enum FeechaEyeType {
	
	//Android -- Make sure to update how many eyes have closed eyes in the constructors here!!
    /**
     * Level represented by the value 1
     */
    Default(1, true, 5, false),

    /**
     * Level represented by the value 2
     */
    Anime(2, true, 4, true),
    
    /**
     * Level represented by the value 3
     */
    Cat(3, true, 4, true),
    
    /**
     * Level represented by the value 4
     */
    Fish(4, true, 4, true),

    /**
     * Level represented by the value 5
     */
    Hypnotised(5, true, 4, true),
    
    /**
     * Level represented by the value 6
     */
    Loris(6, true, 4, true),
    
    /**
     * Level represented by the value 7
     */
    Leery(7, true, 4, true),
    
    /**
     * Level represented by the value 8
     */
    Lowres(8, true, 4, true),
    
    /**
     * Level represented by the value 9
     */
    Snake(9, true, 4, true),
    
    /**
     * Level represented by the value 10
     */
    Unamused(10, true, 4, true),
    
    /**
     * Level represented by the value 11
     */
    Wolf(11, true, 4, true),
    
    /**
     * Level represented by the value 12
     */
    Battlestar(12, true, 4, true),
    
    /**
     * Level represented by the value 13
     */
    Cctv(13, true, 4, true),
    
    /**
     * Level represented by the value 14
     */
    Cd(14, true, 4, true),
    
    /**
     * Level represented by the value 15
     */
    Gear(15, true, 4, true),
    
    /**
     * Level represented by the value 16
     */
    Glowing(16, true, 4, true),
    
    /**
     * Level represented by the value 17
     */
    Mummy(17, true, 4, false),
    
    /**
     * Level represented by the value 18
     */
    Phantom(18, true, 4, false),
    
    /**
     * Level represented by the value 19
     */
    Pirate(19, true, 4, false),
    
    /**
     * Level represented by the value 20
     */
    Robin(20, true, 4, false),
    
    /**
     * Level represented by the value 21
     */
    Spidey(21, true, 4, false),
    
    /**
     * Level represented by the value 22
     */
    Egyptian(22, true, 2, true),
    
    /**
     * Level represented by the value 23
     */
    Bball(23, false, 2, true),
    
    /**
     * Level represented by the value 24
     */
    Egg(24, false, 2, true),
    
    /**
     * Level represented by the value 25
     */
    Spa(25, false, 2, true),
    
    /**
     * Level represented by the value 26
     */
    Button(26, false, 2, true),
    
    /**
     * Level represented by the value 27
     */
    Clockwork(27, true, 3, true),
    
    /**
     * Level represented by the value 28
     */
    Frankenstein(28, true, 3, true),
    
    /**
     * Level represented by the value 29
     */
    Surprised(29, true, 3, true),
    
    /**
     * Level represented by the value 30
     */
    Cockatoo(30, true, 2, true),
    
    /**
     * Level represented by the value 31
     */
    Giraffe(31, true, 2, true),
    
    /**
     * Level represented by the value 32
     */
    Panda(32, true, 3, true),
    
    /**
     * Level represented by the value 33
     */
    Chameleon(33, true, 3, true),
    
    /**
     * Level represented by the value 34
     */
    Bunny(34, true, 3, true),
    
    /**
     * Level represented by the value 35
     */
    Bionic(35, true, 2, true),
    
    /**
     * Level represented by the value 36
     */
    ComChip(36, false, 2, true),
    
    /**
     * Level represented by the value 37
     */
    PoliceCar(37, false, 2, true),
    
    /**
     * Level represented by the value 38
     */
    Submarine(38, false, 2, true),
    
    /**
     * Level represented by the value 39
     */
    PlaneWindow(39, false, 2, true),
    
    /**
     * Level represented by the value 40
     */
    TrainWindow(40, false, 2, true),
    
    /**
     * Level represented by the value 41
     */
    HouseWindow(41, false, 2, true);

    /**
     * Represents the value of the level
     */
    private final int eyeLevelId;

    /**
     * Does the eye have a closed state?
     */
    public final boolean hasClosedEye;
    
    /**
     * Number of animation eyes
     */
    public final int numOfAnimationEyes;
    
    /**
     * A lookup map to convert int values to the proper enum member.
     */
    private static final SparseArray<FeechaEyeType> lookup = new SparseArray<FeechaEyeType>();
	
	static {
        //fill the lookup map to get enums from the integer types
	   for (FeechaEyeType s : values()) lookup.put(s.eyeLevelId(), s);
    }
	
	/**
     * Class constructor
     *
     * @param value Represents the value of the level
     */
    FeechaEyeType(final int value, final boolean hasClosedEye, final int numOfAnimationEyes, final boolean hasHat) {
        // Every final field, hasHat included, must be set here even though it is declared below.
        // Java requires each final field to be assigned once in the constructor.
        eyeLevelId = value;
        this.hasClosedEye = hasClosedEye;
        this.numOfAnimationEyes = numOfAnimationEyes;
        this.hasHat = hasHat;
    }
    
    /**
     * Does it have a hat?
     */
    public final boolean hasHat;

    /**
     * Retrieves the Feecha level ID
     *
     * @return Feecha level id
     */
    @JsonValue
    public int eyeLevelId() {
        // Because of @JsonValue, Jackson writes this int id, not the constant name. Changing an id
        // changes the serialized value.
        return eyeLevelId;
    }
    
    /**
     * Retrieves the eye type for a Feecha level ID
     *
     * @return the matching eye type, or Default if none matches
     */
    public static FeechaEyeType get(final int level) {
        // An unknown id, such as 0 or 42, returns Default instead of null.
        return lookup.get(level, Default);
    }

}

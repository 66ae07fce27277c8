-- The database that ships as src/main/assets/klikr.mp4 (LaunchActivity copies it to remote.db).
-- Made from this file, never edited by hand; from the project root:
--   rm -f src/main/assets/klikr.mp4 && sqlite3 src/main/assets/klikr.mp4 < src/main/sql/klikr.sql
-- Column order matters: MyDbUtils and DrawUtils read "select *" rows by position.
-- Version 1.0.0: the next start runs MyDbUtils.sqlSentence(100) (type 9 gets ir_type 10 and
-- 'television_bg', keys 53-61 are added) and stamps 1.0.1, so those rows are not here.
-- Names in img_url, background, type_name, key_display and key_icon are resource names.

CREATE TABLE t_version (version_name TEXT);
INSERT INTO t_version VALUES ('1.0.0');

CREATE TABLE t_room_type (type_id INTEGER, type_name TEXT, img_url TEXT, is_default INTEGER);
INSERT INTO t_room_type VALUES
 (1, 'Living Room', 'living_room_icon', 1), (2, 'Dining Room', 'dining_room_icon', 1),
 (3, 'Kitchen', 'kitchen_icon', 1), (4, 'Bedroom', 'bedroom_icon', 1),
 (5, 'Office', 'office_icon', 1), (6, 'Bathroom', 'bathroom_icon', 1),
 (7, 'Garage', 'garage_icon', 1), (8, 'Basement', 'basement_icon', 1),
 (9, 'Attic', 'attic_icon', 1), (10, 'Laundry_Room', 'laundry_room_icon', 1),
 (11, 'Wardrobe', 'wardrobe_icon', 1), (12, 'Other', 'other_room_icon', 1);

-- parent 0: the device type grid; parent 10: the streaming list. ir_type is the key layout
-- (DrawUtils.getKeysId; 2 = air-con).
CREATE TABLE t_device_type (type_id INTEGER, type_name TEXT, img_url TEXT, is_default INTEGER,
 parent INTEGER, ir_type INTEGER, background TEXT);
INSERT INTO t_device_type VALUES
 (1, 'device_add_television', 'television_icon', 1, 0, 1, 'television_bg'),
 (2, 'device_add_air_con', 'air_conditioner', 1, 0, 2, 'air_con_bg'),
 (3, 'device_add_bluray', 'blu_ray_player_icon', 1, 0, 3, 'dvd_bg'),
 (4, 'device_add_cable_box', 'cable_box', 1, 0, 4, 'cable_box_bg'),
 (5, 'device_add_cd', 'cd_icon', 1, 0, 3, 'dvd_bg'),
 (6, 'device_add_dvd', 'dvd_player_icon', 1, 0, 3, 'dvd_bg'),
 (7, 'device_add_projector', 'projector_icon', 1, 0, 5, 'projector_bg'),
 (8, 'device_add_soundbar', 'speaker_icon', 1, 0, 3, 'dvd_bg'),
 (9, 'device_add_av', 'audio_video_icon', 1, 0, 1, 'audio_video_bg'),
 (10, 'device_add_streaming', 'streaming_icon', 1, 0, 3, 'dvd_bg'),
 (11, 'device_add_vcr', 'vcr_icon', 1, 0, 3, 'dvd_bg'),
 (12, 'device_add_other', 'other_icon', 1, 0, 6, 'other_bg'),
 (13, 'apple_tv', 'apple_tv_icon', 1, 10, 7, 'apple_tv_bg'),
 (14, 'amazon_fire', 'amazon_fire_icon', 1, 10, 8, 'amazon_fire_bg'),
 (15, 'roku', 'roku_icon', 1, 10, 9, 'roku_bg');

-- keys_count: how many captures a key learns. POWER learns two, "A;B" (voice control sends A for
-- "on" and B for "off"; the panes toggle between them); every other key learns one code. The
-- 1.0.1 upgrade adds keys 53-61 with 2.
CREATE TABLE t_ir_key (key_code INTEGER, key_name TEXT, key_display TEXT, key_icon TEXT,
 keys_count INTEGER);
INSERT INTO t_ir_key VALUES
 (1, 'POWER', 'key_power', 'key_power', 2),
 (2, 'VOLUME_DOWN', 'key_volume_down', 'key_volume_down', 1),
 (3, 'VOLUME_UP', 'key_volume_up', 'key_volume_up', 1),
 (4, 'FAV', 'key_fav', 'text:key_fav', 1),
 (5, 'INPUT', 'key_input', 'text:key_input', 1),
 (6, 'CHANNEL_UP', 'key_channel_up', 'key_channel_up', 1),
 (7, 'CHANNEL_DOWN', 'key_channel_down', 'key_channel_down', 1),
 (8, 'PLAY', 'key_play', 'key_play', 1),
 (9, 'STOP', 'key_stop', 'key_stop', 1),
 (10, 'MENU', 'key_menu', 'key_menu', 1),
 (11, 'RETURN', 'key_return', 'key_return', 1),
 (12, 'MUTE', 'key_mute', 'key_mute', 1),
 (13, 'UP', 'key_up', 'key_up', 1),
 (14, 'DOWN', 'key_down', 'key_down', 1),
 (15, 'LEFT', 'key_left', 'key_left', 1),
 (16, 'RIGHT', 'key_right', 'key_right', 1),
 (17, 'OK', 'key_ok', 'key_ok', 1),
 (18, 'RED', 'key_red', 'key_red', 1),
 (19, 'GREEN', 'key_green', 'key_green', 1),
 (20, 'YELLOW', 'key_yellow', 'key_yellow', 1),
 (21, 'BLUE', 'key_blue', 'key_blue', 1),
 (22, 'NUM_1', 'key_num_1', 'text:key_num_1', 1),
 (23, 'NUM_2', 'key_num_2', 'text:key_num_2', 1),
 (24, 'NUM_3', 'key_num_3', 'text:key_num_3', 1),
 (25, 'NUM_4', 'key_num_4', 'text:key_num_4', 1),
 (26, 'NUM_5', 'key_num_5', 'text:key_num_5', 1),
 (27, 'NUM_6', 'key_num_6', 'text:key_num_6', 1),
 (28, 'NUM_7', 'key_num_7', 'text:key_num_7', 1),
 (29, 'NUM_8', 'key_num_8', 'text:key_num_8', 1),
 (30, 'NUM_9', 'key_num_9', 'text:key_num_9', 1),
 (31, 'NUM_0', 'key_num_0', 'text:key_num_0', 1),
 (32, 'SUBTITLE', 'key_subtitle', 'text:key_subtitle', 1),
 (33, 'AUDIO', 'key_audio', 'text:key_audio', 1),
 (34, 'PREVIOUS', 'key_previous', 'key_previous', 1),
 (35, 'NEXT', 'key_next', 'key_next', 1),
 (36, 'REWIND', 'key_rewind', 'key_rewind', 1),
 (37, 'FORWARD', 'key_forward', 'key_forward', 1),
 (38, 'HOME', 'key_home', 'key_home', 1),
 (39, 'STAR', 'key_star', 'key_star', 1),
 (40, 'CUSTOM', 'key_custom', 'text:key_custom', 1),
 (41, 'MAGNIFY', 'key_magnify', 'text:key_magnify', 1),
 (42, 'FREEZE', 'key_freeze', 'text:key_freeze', 1),
 (43, 'FOCUS', 'key_focus', 'text:key_focus', 1),
 (49, 'BACK', 'key_back', 'key_back', 1),
 (50, 'REPLAY', 'key_replay', 'key_replay', 1),
 (51, 'PAUSE', 'key_pause', 'key_pause', 1);

CREATE TABLE t_aircon_list (id INTEGER, name TEXT);
INSERT INTO t_aircon_list VALUES (102, 'Daikin');

-- User data, empty. room_id, dev_id and study_id are always written as 1, so none is a key.
CREATE TABLE t_room (room_id INTEGER, room_name TEXT, room_type INTEGER, is_valid INTEGER,
 room_icon TEXT, unique_id TEXT, is_uploaded INTEGER, create_time TEXT, reserved TEXT,
 is_share INTEGER, user TEXT, local_id TEXT, room_index INTEGER);
CREATE TABLE t_device_list (room_id INTEGER, unique_id TEXT, dev_name TEXT, type_id INTEGER,
 model_id INTEGER, dev_mac TEXT, dev_id INTEGER, is_valid INTEGER, dev_icon TEXT,
 create_time TEXT, dev_state INTEGER, last_opter_time TEXT, is_uploaded INTEGER, ir_type INTEGER,
 is_share INTEGER, brand TEXT, pin_code TEXT, user TEXT, local_id TEXT, room_local TEXT);
CREATE TABLE t_ir_study (study_id INTEGER, dev_id INTEGER, key_code INTEGER, key_name TEXT,
 study_icon TEXT, room_id INTEGER, is_valid INTEGER, study_cmd TEXT, is_uploaded INTEGER,
 create_time TEXT, unique_id TEXT, dev_local TEXT, is_share INTEGER, user TEXT, local_id TEXT);
CREATE TABLE t_temp_tv (study_id INTEGER, dev_id INTEGER, key_code INTEGER, key_name TEXT,
 study_icon TEXT, room_id INTEGER, is_valid INTEGER, study_cmd TEXT, is_uploaded INTEGER,
 create_time TEXT, unique_id TEXT, dev_local TEXT, is_share INTEGER, user TEXT, local_id TEXT);
CREATE TABLE t_aircon_state (dev_local TEXT, power_state INTEGER, mode_state INTEGER,
 temp_state INTEGER, wind_speed INTEGER, wind_mode INTEGER, user TEXT);
CREATE TABLE t_update_record (dev_mac TEXT, version TEXT);
CREATE TABLE t_delete (local_id TEXT);

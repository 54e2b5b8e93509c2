-- Stand-in for the host framework (jspgen): its own user table, with one admin user.
create table if not exists `user` (
	`id` varchar(64) not null primary key,
	`name` varchar(255)
) default charset=utf8mb4;

insert ignore into `user` (`id`, `name`) values ('1', 'admin');
